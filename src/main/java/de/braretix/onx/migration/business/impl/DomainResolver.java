package de.braretix.onx.migration.business.impl;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Determines the domain persons of an import source belong to (see
 * {@link de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier}).
 */
@ParametersAreNonnullByDefault
public interface DomainResolver {

    /**
     * The domain of an LDAP entry, or null if it cannot be determined.
     *
     * @throws NamingException if the name is no valid distinguished name
     */
    @CheckForNull
    String getDomain(Name distinguishedName) throws NamingException;

    /**
     * The domain of an external id read from another source (e.g. a CSV file), or null if it
     * cannot be determined.
     */
    @CheckForNull
    String getDomain(String externalId);
}
