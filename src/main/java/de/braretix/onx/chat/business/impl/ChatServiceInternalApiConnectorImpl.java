/*
 * Implements the connector over HTTP: every method appends an endpoint path to the configured base
 * address and calls the chat service's internal API through the injected RestOperations. The
 * maintenance triggers and notification toggles send body-less POSTs and ignore the response. The
 * settings lookup posts a JSON list of numeric person ids and maps the reply back to PersonId
 * keys. Failures of those calls are logged and rethrown as ServiceException via logAndThrow. The
 * health and version checks convert only HTTP status errors and log nothing. The only state is two
 * final fields set at construction.
 */
package de.braretix.onx.chat.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service("chatServiceInternalApiConnector")
@ParametersAreNonnullByDefault
public class ChatServiceInternalApiConnectorImpl implements ChatServiceInternalApiConnector {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChatServiceInternalApiConnectorImpl.class);
    /**
     * Endpoint paths begin with a slash and are concatenated directly, so a base ending in a slash
     * would produce a double slash.
     */
    private final String _chatServiceInternalApiUrl;
    private final RestOperations _restTemplate;


    /**
     * Spring supplies both dependencies: the base URL from the just-chat-service.internalApi.url
     * property and the RestOperations bean qualified as defaultRestTemplate.
     */
    @Autowired
    public ChatServiceInternalApiConnectorImpl(@Value("${just-chat-service.internalApi.url}") final String chatServiceInternalApiUrl,
                                               @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
        _chatServiceInternalApiUrl = chatServiceInternalApiUrl;
        _restTemplate = restTemplate;
    }

    /**
     * Sends a body-less POST and discards the Location returned by postForLocation, so only a
     * thrown RestClientException signals failure. The other trigger methods below follow the same
     * pattern.
     */
    @Override
    public void clearAndSyncChatNodes() {
        try {
            _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/xmpp/resyncChatNodes", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to resync chat nodes via chat-service internal api.", e);
        }
    }

    /**
     * Turns checkHealth into a boolean. Any exception yields false instead of propagating, whether
     * it is an HTTP status error converted to ServiceException or a connection error.
     */
    @Override
    public boolean isAvailable() {
        try{
            checkHealth();
            return true;
        }catch(Exception e){
            return false;
        }

    }

    @Override
    public void publishAllPermissions() {
        try {
            _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/publish/permissions", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to publish all chat participants permission via chat-service internal api.", e);
        }
    }

    @Override
    public void reindexAll() {
        try {
            _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/search/reindexAll", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to reindex all chats and messages via chat-service internal api.", e);
        }
    }

    @Override
    public void reindexChatsInCommonCore() {
        try {
            _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/search/reindexChatsInCommonCore", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to reindex all chats in common core via chat-service internal api.", e);
        }
    }

    @Override
    public void reindexChatCore() {
        try {
            _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/search/reindexChatCore", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to reindex the chat core via chat-service internal api.", e);
        }
    }

    @Override
    public void syncDriveChatItems() {
        try {
            _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/drive/syncChatItems", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to sync drive items for chat via chat-service internal api.", e);
        }
    }

    /**
     * Only HTTP status errors become a ServiceException carrying the status text and response
     * body. Other RestClientExceptions, such as connection failures, propagate unchanged. The JSON
     * response is fetched but not inspected.
     */
    @Override
    public void checkHealth() {
        try {
            _restTemplate.getForEntity(_chatServiceInternalApiUrl + "/monitoring/health", JsonNode.class);
        } catch (HttpStatusCodeException e) {
            throw new ServiceException("Chat-Service health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
        }
    }

    @Override
    public Map<PersonId, Boolean> getChatEmailNotificationSettings(final Set<PersonId> personIds) {
        // For an empty set this returns an empty mutable map without contacting the service.
        if (personIds.isEmpty()) {
            return new HashMap<>();
        }
        try {
            // The anonymous subclass keeps the generic type, so the JSON object reply is
            // deserialised as a HashMap from Long to Boolean.
            final ParameterizedTypeReference<HashMap<Long, Boolean>> responseType = new ParameterizedTypeReference<HashMap<Long, Boolean>>() {};
            // Sends the ids as a JSON array of longs in the set's iteration order; for persons 7
            // and 9 the body is [7,9].
            final RequestEntity<List<Long>> request = RequestEntity.post(URI.create(_chatServiceInternalApiUrl +  "/settings/chatNotifications"))
                    .accept(MediaType.APPLICATION_JSON)
                    .body(personIds.stream().map(LongId::idAsLongValue).collect(Collectors.toList()));

            final Map<PersonId, Boolean> resultMap = new HashMap<>();
            final Map<Long, Boolean> chatNotificationSettings = _restTemplate.exchange(request, responseType).getBody();
            // A null body yields an empty map. Otherwise each Long key is wrapped back into a
            // PersonId, so a reply {"7":true} becomes PersonId 7 mapped to true. Persons missing
            // from the reply are also missing from the result.
            if (chatNotificationSettings != null) {
                chatNotificationSettings.forEach((key, value) ->  resultMap.put(PersonId.valueOf(key), value));
            }
            return resultMap;
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to retrieve chat notification settings via chat-service internal api.", e);
        }
    }

    @Override
    public void enableChatEmailNotifications(final PersonId personId) {
        try {
            // The numeric id goes into the path; for example, id 7 posts to
            // /settings/chatNotifications/7/enable.
            _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/settings/chatNotifications/"
                    + personId.idAsLongValue() + "/enable", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to enable chat notifications via chat-service internal api.", e);
        }
    }

    @Override
    public void disableChatEmailNotifications(final PersonId personId) {
        try {
            _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/settings/chatNotifications/"
                    + personId.idAsLongValue() + "/disable", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to disable chat notifications via chat-service internal api.", e);
        }
    }

    @Override
    public String getVersion() {
        try {
            // Returns the raw response body as a string, which is null when the response has no
            // body. Status errors are converted as in checkHealth.
            final ResponseEntity<String> response = _restTemplate.getForEntity(_chatServiceInternalApiUrl + "/just/version", String.class);
            return response.getBody();
        } catch (HttpStatusCodeException e) {
            throw new ServiceException("Chat-Service just version request failed. Returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ")");
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw logAndThrow(...) and
     * the compiler treats the catch block as ending there. The cause is logged and also chained
     * into the ServiceException.
     */
    @Nonnull
    private static ServiceException logAndThrow(final String msg, final @Nullable Throwable e) {
        LOGGER.error(msg, e);
        return new ServiceException(msg + "See log for more details.", e);
    }
}
