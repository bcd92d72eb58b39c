/*
 * Turns an LDAP entry into a person identifier built from three parts: the configured external id
 * field name, the entry's external id, and the domain the resolver derives from the entry's DN. An
 * entry without an external id maps to null, which LDAPUserGroupImportServiceImpl treats as a
 * member that was not imported.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.support.LdapUtils;

/**
 * Maps an LDAP person entry to its {@link LDAPPersonIdentifier}; null if the entry has no external
 * id.
 */
@ParametersAreNonnullByDefault
public class LDAPExternalIdMapper extends AbstractContextMapper<LDAPPersonIdentifier> {

    private final ExternalIdField _externalIdField;
    private final DomainResolver _domainResolver;

    public LDAPExternalIdMapper(final ExternalIdField externalIdField, final DomainResolver domainResolver) {
        _externalIdField = externalIdField;
        _domainResolver = domainResolver;
    }

    @Override
    @CheckForNull
    protected LDAPPersonIdentifier doMapFromContext(final DirContextOperations context) {
        final String externalId = LDAPExternalIdUtil.getExternalIdAsString(context, _externalIdField);
        if (externalId == null) {
            return null;
        }
        try {
            return LDAPPersonIdentifier.fromName(_externalIdField.getFieldName(), externalId,
                    _domainResolver.getDomain(context.getDn()));
        } catch (final NamingException e) {
            // The checked NamingException is converted into Spring's unchecked LDAP exceptions so
            // it can leave the mapper, whose method declares no checked exceptions.
            throw LdapUtils.convertLdapException(e);
        }
    }
}
