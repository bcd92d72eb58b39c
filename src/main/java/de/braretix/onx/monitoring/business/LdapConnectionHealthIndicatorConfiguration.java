/*
 * Registers the LDAP health check and its monitoring service, each only when the ldap health
 * indicator is enabled.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.onx.migration.business.impl.LDAPSearchContext;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LdapConnectionHealthIndicatorConfiguration {

    @ConditionalOnEnabledHealthIndicator("ldap")
    @Bean("ldapHealthIndicator")
    public LdapConnectionHealthIndicator indicator(@Autowired(required = false) final LdapMonitoringService service) {
        // The service is optional; when it is absent no indicator is created and null is returned.
        if (service == null) {
            return null;
        }
        return new LdapConnectionHealthIndicator(service);
    }

    @Bean
    @ConditionalOnEnabledHealthIndicator("ldap")
    public LdapMonitoringService ldapMonitoringService(final List<LDAPSearchContext> searchContexts) {
        // Without any search context there is nothing to probe, so no monitoring service is built.
        if (searchContexts == null || searchContexts.isEmpty()) {
            return null;
        }
        return new LdapMonitoringService(searchContexts);
    }
}
