package de.braretix.onx.migration.shared.server.model;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

/**
 * An entity read from LDAP; keeps the raw attributes of the entry.
 *
 * @param <T> type of the external id
 */
public class LDAPEntityImportModel<T> extends EntityImportModel<T> {

    private final Attributes _attributes;

    /**
     * Only the raw attributes are set here; every other value is filled in through getEntity().
     */
    public LDAPEntityImportModel(@Nonnull final Attributes attributes) {
        _attributes = attributes;
    }

    @Nonnull
    public Attributes getAttributes() {
        return _attributes;
    }
}
