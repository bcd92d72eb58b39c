/*
 * Translates the client's role questions into JSON REST calls against one base URL and maps the
 * answers back to Role values. Every request goes through exchange, which turns transport errors
 * and null bodies into PermissionRequestFailedExeception, so each query method either returns a
 * non-null result or throws. The heartbeat is the exception: it calls the RestOperations directly
 * and reports failure as false. Empty inputs to the batch queries return at once without any
 * request.
 */
package de.braretix.permission.client.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Asks the permission service over its REST API. Roles travel in their string form; every failed
 * request becomes a {@link PermissionRequestFailedExeception}.
 * <ul>
 * <li>{@code POST /roles/filter}: body and answer are lists of {@code {"subject": .., "role": ..}}</li>
 * <li>{@code POST /roles/check}: body {@code {"roles": [..], "subjects": [..]}}, answer role to result</li>
 * <li>{@code GET /roles/search?subject=..}: answer the list of roles</li>
 * <li>{@code POST /visibility}: body the list of item ids, answer item id to list of roles</li>
 * <li>{@code GET /heartbeat}</li>
 * </ul>
 */
@ParametersAreNonnullByDefault
public class JustPermissionRequestConnector implements PermissionRequestConnector {

    private static final Logger LOG = LoggerFactory.getLogger(JustPermissionRequestConnector.class);

    private static final String SUBJECT = "subject";
    private static final String ROLE = "role";

    private final String _apiUrl;
    private final RestOperations _restTemplate;

    public JustPermissionRequestConnector(final String apiUrl, final RestOperations restTemplate) {
        // a trailing slash would double the one of the paths
        _apiUrl = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
        _restTemplate = restTemplate;
    }

    @Override
    public ImmutableSetMultimap<Role, Role> filterRoles(final Multimap<Role, Role> subjectsAndRoles) {
        if (subjectsAndRoles.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        final ImmutableList.Builder<Map<String, String>> request = ImmutableList.builder();
        // A subject with two roles becomes two entries of the request list, one per pair.
        subjectsAndRoles.forEach((subject, role) -> request.add(ImmutableMap.of(SUBJECT, subject.asString(), ROLE, role.asString())));
        final List<Map<String, String>> answer = post("/roles/filter", request.build(),
                new ParameterizedTypeReference<List<Map<String, String>>>() {
                });
        // A set multimap, so a pair the service returns twice appears once.
        final ImmutableSetMultimap.Builder<Role, Role> result = ImmutableSetMultimap.builder();
        for (final Map<String, String> pair : answer) {
            // Role.parse gives null for a missing or empty field, so such pairs are dropped by the
            // check below.
            final Role subject = Role.parse(pair.get(SUBJECT));
            final Role role = Role.parse(pair.get(ROLE));
            // only pairs that were asked for are taken over
            if (subject != null && role != null && subjectsAndRoles.containsEntry(subject, role)) {
                result.put(subject, role);
            }
        }
        return result.build();
    }

    @Override
    public ImmutableMap<Role, AuthorizationResult> hasRoles(final Set<Role> roles, final Set<Role> subjects) {
        // Only empty roles short-circuit; with empty subjects the request is still sent.
        if (roles.isEmpty()) {
            return ImmutableMap.of();
        }
        final Map<String, Object> request = ImmutableMap.of(
                "roles", roles.stream().map(Role::asString).collect(ImmutableList.toImmutableList()),
                "subjects", subjects.stream().map(Role::asString).collect(ImmutableList.toImmutableList()));
        final Map<String, String> answer = post("/roles/check", request, new ParameterizedTypeReference<Map<String, String>>() {
        });
        final ImmutableMap.Builder<Role, AuthorizationResult> result = ImmutableMap.builder();
        // The result follows the asked roles, not the answer: a role the answer leaves out becomes
        // DENIED and answer keys for roles not asked are ignored. A value that is no
        // AuthorizationResult name makes valueOf throw IllegalArgumentException, which is not
        // wrapped.
        for (final Role role : roles) {
            final String value = answer.get(role.asString());
            result.put(role, value != null ? AuthorizationResult.valueOf(value) : AuthorizationResult.DENIED);
        }
        return result.build();
    }

    @Override
    public ImmutableSet<Role> searchRoles(final Role subject) {
        // There is no empty-input shortcut here, so every call makes a request with the subject's
        // string form as the subject parameter.
        final String url = UriComponentsBuilder.fromHttpUrl(_apiUrl + "/roles/search")
                .queryParam(SUBJECT, subject.asString())
                .toUriString();
        final List<String> answer = exchange(url, HttpMethod.GET, null, new ParameterizedTypeReference<List<String>>() {
        });
        // Null or empty entries in the answer are dropped instead of failing the call.
        return answer.stream().map(Role::parse).filter(java.util.Objects::nonNull).collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public ImmutableSetMultimap<String, Role> visibility(final Set<String> itemIds) {
        if (itemIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // The set is copied into a list so the body is a JSON array of item ids.
        final Map<String, List<String>> answer = post("/visibility", ImmutableList.copyOf(itemIds),
                new ParameterizedTypeReference<Map<String, List<String>>>() {
                });
        final ImmutableSetMultimap.Builder<String, Role> result = ImmutableSetMultimap.builder();
        // Only items the service names get entries; an item it omits is absent from the result,
        // and a null role list is skipped.
        answer.forEach((itemId, roles) -> {
            if (roles != null) {
                roles.stream().map(Role::parse).filter(java.util.Objects::nonNull).forEach(role -> result.put(itemId, role));
            }
        });
        return result.build();
    }

    @Override
    public boolean heartbeat() {
        // Unlike the queries, a failure here is logged and returned as false, never thrown.
        try {
            _restTemplate.getForEntity(_apiUrl + "/heartbeat", String.class);
            return true;
        } catch (final RestClientException e) {
            LOG.warn("Permission service heartbeat failed", e);
            return false;
        }
    }

    @Nonnull
    private <T> T post(final String path, final Object body, final ParameterizedTypeReference<T> type) {
        return exchange(_apiUrl + path, HttpMethod.POST, body, type);
    }

    @Nonnull
    private <T> T exchange(final String url, final HttpMethod method, final Object body, final ParameterizedTypeReference<T> type) {
        final T result;
        try {
            // Without a body no HttpEntity is passed, as for the GET of searchRoles.
            result = _restTemplate.exchange(url, method, body != null ? new HttpEntity<>(body) : null, type).getBody();
        } catch (final RestClientException e) {
            throw new PermissionRequestFailedExeception("Request to the permission service failed: " + method + " " + url, e);
        }
        // A null body is treated as failure, so callers never receive null.
        if (result == null) {
            throw new PermissionRequestFailedExeception("Empty answer of the permission service: " + method + " " + url);
        }
        return result;
    }
}
