package de.braretix.onx.migration.shared.server.model;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.Name;
import javax.naming.directory.Attributes;

/**
 * A person read from an LDAP entry. Its external id is qualified with the domain of the directory
 * (see {@link LDAPPersonIdentifier}).
 */
@ParametersAreNonnullByDefault
public class LDAPPersonImportModel extends PersonImportModel<String> {

    private final String _externalIdWithoutDomain;
    private final Attributes _attributes;
    private final Name _dn;
    private final String _domain;

    public LDAPPersonImportModel(final DBPerson person, final String externalIdFieldName, final String externalId,
            final Attributes attributes, final Name dn, @Nullable final String domain) {
        // The id passed up is domain-qualified, and the plain attribute value is kept separately
        // for the fallback lookup.
        super(person, LDAPPersonIdentifier.fromName(externalIdFieldName, externalId, domain).toExternalIdString());
        _externalIdWithoutDomain = externalId;
        _attributes = attributes;
        _dn = dn;
        // Stored as given, not lower-cased like the domain inside the external id.
        _domain = domain;
    }

    /**
     * The value of the external id attribute, without domain.
     */
    @Nonnull
    public String getExternalIdWithoutDomain() {
        return _externalIdWithoutDomain;
    }

    /**
     * Persons imported before the domain was known were mapped by the plain attribute value.
     */
    @Override
    @CheckForNull
    public String getFallbackExternalId() {
        // Without a domain the external id is already the plain value, so there is no separate
        // fallback and null is returned.
        return _domain == null ? null : _externalIdWithoutDomain;
    }

    @Nonnull
    public Attributes getAttributes() {
        return _attributes;
    }

    /**
     * The distinguished name of the entry.
     */
    @Nonnull
    public Name getDN() {
        return _dn;
    }

    @CheckForNull
    public String getDomain() {
        return _domain;
    }

    @Override
    public <R> R accept(final PersonImportModelVisitor<R> visitor) {
        return visitor.visitLDAPPersonImportModel(this);
    }
}
