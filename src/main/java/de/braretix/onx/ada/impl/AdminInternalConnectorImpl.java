/*
 * Talks to the administration service over HTTP through a Spring RestOperations bean, building
 * every URL by appending a path to the configured base URL. The read methods first check that a
 * base URL is set, and they turn a RestClientException into an empty or false answer after logging
 * it. The three republish methods share post, which logs a failure and rethrows it as a
 * ServiceException. The own version is read once at construction and compared on each
 * hasSameJucoVersion call.
 */
package de.braretix.onx.ada.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.usergroup.model.UserGroupId;

import com.ellebex.toro.common.shared.model.ServiceException;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Calls the administration service over REST ({@code just-admin.internalApi.url}). Failures of
 * the republish calls become logged ServiceExceptions; the other methods answer negatively.
 */
@Service
@ParametersAreNonnullByDefault
public class AdminInternalConnectorImpl implements AdminInternalConnector {

    private static final Logger LOG = LoggerFactory.getLogger(AdminInternalConnectorImpl.class);

    private final String _baseUrl;
    private final RestOperations _restTemplate;
    private final String _jucoVersion;

    @Autowired
    public AdminInternalConnectorImpl(@Value("${just-admin.internalApi.url:}") final String baseUrl,
            final JucoServerVersionService versionService, @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
        _baseUrl = baseUrl;
        _restTemplate = restTemplate;
        _jucoVersion = versionService.getCurrentVersion();
    }

    @Override
    public Optional<Set<TenantManagerId>> getTenantManagers(final TenantId tenantId) {
        if (Strings.isNullOrEmpty(_baseUrl)) {
            return Optional.empty();
        }
        try {
            // The tenant's id fills the {tenantId} URI template variable, and the answer is read
            // as an array of manager id strings.
            final String[] managers = _restTemplate.getForObject(_baseUrl + "/tenants/{tenantId}/managers",
                    String[].class, tenantId.getId());
            // A null body yields an empty Optional, the same answer as a failed call, not an empty
            // set.
            if (managers == null) {
                return Optional.empty();
            }
            final ImmutableSet.Builder<TenantManagerId> result = ImmutableSet.builder();
            // Each string is parsed. Those that are neither a profile nor a user group are logged
            // and left out, and the ImmutableSet drops duplicates. For example, four strings with
            // one repeated profile and one unparsable entry give a set of two ids.
            for (final String manager : managers) {
                final TenantManagerId managerId = parseManager(manager);
                if (managerId != null) {
                    result.add(managerId);
                } else {
                    LOG.warn("Unknown tenant manager {} of tenant {}", manager, tenantId);
                }
            }
            return Optional.of(result.build());
        } catch (final RestClientException e) {
            LOG.error("Failed to load the managers of tenant " + tenantId, e);
            return Optional.empty();
        }
    }

    @Nullable
    private static TenantManagerId parseManager(final String manager) {
        final ProfileId profileId = ProfileId.parse(manager);
        return profileId != null ? profileId : UserGroupId.parse(manager).orElse(null);
    }

    @Override
    public void republishAllAppConfigs() {
        post("/publish/appConfigs", "Failed to republish all app configurations.");
    }

    @Override
    public void republishAllIdpConfigs() {
        post("/publish/idpConfigs", "Failed to republish all identity provider configurations.");
    }

    @Override
    public void republishAllTenants() {
        post("/publish/tenants", "Failed to republish all tenants.");
    }

    /**
     * Posts with no body and ignores the returned location. Only RestClientException is caught,
     * and the caller then gets a ServiceException whose message points to the log.
     */
    private void post(final String path, final String errorMessage) {
        try {
            _restTemplate.postForLocation(_baseUrl + path, null);
        } catch (final RestClientException e) {
            LOG.error(errorMessage, e);
            throw new ServiceException(errorMessage + " See log for more details.", e);
        }
    }

    @Override
    public boolean isAvailable() {
        if (Strings.isNullOrEmpty(_baseUrl)) {
            return false;
        }
        try {
            // Any response that doesn't raise a RestClientException counts as available; the body
            // is not looked at.
            _restTemplate.getForEntity(_baseUrl + "/status", String.class);
            return true;
        } catch (final RestClientException e) {
            LOG.error("Failed to get the status of the internal admin api", e);
            return false;
        }
    }

    @Override
    public boolean hasSameJucoVersion() {
        if (Strings.isNullOrEmpty(_baseUrl)) {
            return false;
        }
        try {
            final String version = _restTemplate.getForEntity(_baseUrl + "/version", String.class).getBody();
            // A null body or a version that differs beyond the build number gives false. A
            // ServiceException raised during the call or the comparison is logged and also gives
            // false.
            return version != null && JucoVersion.compareWithoutBuildNumber(_jucoVersion, version) == 0;
        } catch (final RestClientException | ServiceException e) {
            LOG.error("Failed to get the version of the internal admin api", e);
            return false;
        }
    }
}
