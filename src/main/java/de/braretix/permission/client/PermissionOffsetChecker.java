package de.braretix.permission.client;

import de.braretix.permission.client.rest.PermissionRequestFailedExeception;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.common.TopicPartition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Asks the permission service how far it has consumed a Kafka topic partition
 * ({@code GET /offsets?topic=..&partition=..}, answer {@code {"offset": n}}: the offset of the next
 * record it will read).
 */
@Component
@ParametersAreNonnullByDefault
public class PermissionOffsetChecker {

    private final String _apiUrl;
    private final RestOperations _restTemplate;

    @Autowired
    public PermissionOffsetChecker(@Value("${just-permission.api.url}") final String apiUrl,
            @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
        // At most one trailing slash is removed, so appending "/offsets" gives a single slash: a
        // base ending in "/api/" becomes "/api/offsets".
        _apiUrl = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
        _restTemplate = restTemplate;
    }

    /**
     * @return true if the permission service has consumed the record at this offset
     * @throws PermissionRequestFailedExeception if the service cannot be asked
     */
    public boolean isConsumed(final TopicPartition topicPartition, final long offset) {
        // This is strictly greater because the answer is the next offset to read. Offset 41 is
        // consumed once the answer is 42; an answer of 41 means 41 is still unread.
        return getConsumedOffset(topicPartition) > offset;
    }

    /**
     * @return the offset of the next record the permission service will read in the partition
     */
    private long getConsumedOffset(@Nonnull final TopicPartition topicPartition) {
        // fromHttpUrl accepts only http and https URLs; anything else throws
        // IllegalArgumentException.
        final String url = UriComponentsBuilder.fromHttpUrl(_apiUrl + "/offsets")
                .queryParam("topic", topicPartition.topic())
                .queryParam("partition", topicPartition.partition())
                .toUriString();
        final Map<String, Long> answer;
        try {
            // The ParameterizedTypeReference is needed so the body is bound as Map<String, Long>
            // rather than a raw Map.
            answer = _restTemplate.exchange(url, HttpMethod.GET, null, new ParameterizedTypeReference<Map<String, Long>>() {
            }).getBody();
        } catch (final RestClientException e) {
            // Only RestClientException is wrapped; other runtime exceptions pass through
            // unchanged.
            throw new PermissionRequestFailedExeception("Could not read the consumed offset of " + topicPartition, e);
        }
        // An empty body or a missing key fails instead of being read as some default offset.
        final Long offset = answer != null ? answer.get("offset") : null;
        if (offset == null) {
            throw new PermissionRequestFailedExeception("No consumed offset for " + topicPartition);
        }
        return offset;
    }
}
