package de.braretix.onx.monitoring.business.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception that is thrown when LDAP is not configured.
 */
@ParametersAreNonnullByDefault
public class LdapNotConfiguredException extends Exception {
}
