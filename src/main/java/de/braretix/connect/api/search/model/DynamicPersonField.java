/*
 * Serializable key, value and badge-type triple, kept in the list of dynamic fields that
 * PersonSuggestTeaser carries.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.common.shared.model.BadgeFieldType;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DynamicPersonField implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String _key;
    private final String _value;
    private final BadgeFieldType _type;

    /**
     * No null checks are made; the Nonnull getters rely on callers honouring the class-level
     * non-null parameter default.
     */
    public DynamicPersonField(final String key, final String value, final BadgeFieldType type) {
        _key = key;
        _value = value;
        _type = type;
    }

    @Nonnull
    public String getKey() {
        return _key;
    }

    @Nonnull
    public String getValue() {
        return _value;
    }

    @Nonnull
    public BadgeFieldType getType() {
        return _type;
    }
}
