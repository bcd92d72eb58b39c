/*
 * Health check that reports the result of LdapMonitoringService.checkLdapConnection: up when no
 * search context failed, down with the list of connection errors otherwise. A missing LDAP setup
 * counts as healthy. It has no @Component annotation, so it is created by
 * LdapConnectionHealthIndicatorConfiguration.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.onx.monitoring.business.model.LdapConnectionError;
import de.braretix.onx.monitoring.business.model.LdapNotConfiguredException;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.boot.actuate.health.Health;

@ParametersAreNonnullByDefault
public class LdapConnectionHealthIndicator extends ToroHealthIndicator {

    private final LdapMonitoringService _ldapMonitoringService;

    public LdapConnectionHealthIndicator(final LdapMonitoringService ldapMonitoringService) {
        _ldapMonitoringService = ldapMonitoringService;
    }

    @Override
    protected void doHealthCheck(final Health.Builder builder) {
        try {
            List<LdapConnectionError> errors = _ldapMonitoringService.checkLdapConnection();
            if (errors.isEmpty()) {
                builder.up();
            } else {
                // Every failed context appears in the errors detail, so a partial outage still
                // turns the whole check down.
                builder.down()
                       .withDetail("errors", errors);
            }
        } catch (LdapNotConfiguredException e) {
            // It is not considered an error if LDAP is not configured in this environment...simply report LDAP health
            // check as successful
            builder.up()
                   .withDetail("message", "LDAP is not available on this host.");
        }
    }
}
