package de.braretix.onx.migration.business.impl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;

import java.util.UUID;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class ImportConfiguration {

    /**
     * Defaults are a read timeout of 7200000 ms (2 hours) and a connect timeout of 10000 ms (10
     * s), in milliseconds.
     */
    @Nonnull
    @Bean
    public RestTemplate importRestTemplate(@Value("${just-import.connection.readtimeoutms:7200000}") final int readTimeout,
                                    @Value("${just-import.connection.connecttimeoutms:10000}")final int connectTimeout) {
        return new RestTemplate(clientHttpRequestFactory(readTimeout, connectTimeout));
    }

    @Nonnull
    private ClientHttpRequestFactory clientHttpRequestFactory(final int readTimeout,
                                                             final int connectTimeout) {
        final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setReadTimeout(readTimeout);
        requestFactory.setConnectTimeout(connectTimeout);
        return requestFactory;
    }

    /**
     * Default TenantId supplier for import: the tenant of the setting import.tenantId, or the only tenant if the
     * setting is empty.
     * When working with more than one tenant please set import.tenantId
     * @param tenantService service used to look up the only tenant
     * @param importTenantId the setting import.tenantId, empty for the only tenant
     * @return supplier of the import tenant's id
     */
    @Profile("!integration-test")
    @Bean(name = "importTenantIdSupplier")
    public Supplier<TenantId> importTenantIdSupplier(final TenantService tenantService,
                                                     @Value("${import.tenantId:}") final String importTenantId) {
        if (!importTenantId.isBlank()) {
            return Suppliers.ofInstance(new TenantId(UUID.fromString(importTenantId.trim())));
        }
        // Memoized: the tenant is looked up on first use, not at startup. If that lookup throws,
        // the next call tries again.
        return Suppliers.memoize(() -> tenantService.getOnlyTenant().orElseThrow(() ->  new IllegalArgumentException("Default import config only works with exactly one tenant. " +
                "Please set import.tenantId when working with more than one tenant.")));
    }

    /**
     * Only one of the two beans is active, because the profile conditions exclude each other; both
     * use the bean name importTenantIdSupplier.
     */
    @Profile("integration-test")
    @Nonnull
    @Bean(name = "importTenantIdSupplier")
    public Supplier<TenantId> testImportTenantIdSupplier(final TenantService tenantService) {
        // not memoized, the tenant is looked up on every call
        return () -> tenantService.getOnlyTenant().orElseThrow(() ->  new IllegalArgumentException("Default import config only works with exactly one tenant. " +
                "Please onfigure a importTenantIdSupplier in appContext when working with more than one tenant."));
    }
}
