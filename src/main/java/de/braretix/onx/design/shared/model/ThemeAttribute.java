/*
 * Immutable, serializable value of one theme attribute: theme id, value and type, all three
 * compared in equals and hashCode. copyOf turns any IThemeAttribute into one, reusing the instance
 * when it already is a ThemeAttribute, and Theme relies on it to store its attributes.
 */
package de.braretix.onx.design.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Immutable value of one attribute of a theme.
 */
public class ThemeAttribute implements IThemeAttribute, Serializable {

    private static final long serialVersionUID = 1L;

    private ThemeId _themeId;

    private String _value;

    private ThemeAttributeType _attributeType;

    @Deprecated
    /* serialization only */
    protected ThemeAttribute() {
    }

    public ThemeAttribute(@Nullable final ThemeId themeId, @Nullable final String value,
            @Nonnull final ThemeAttributeType attributeType) {
        _themeId = themeId;
        _value = value;
        _attributeType = attributeType;
    }

    @Nonnull
    public static ThemeAttribute copyOf(@Nonnull final IThemeAttribute origin) {
        // No copy is made for a ThemeAttribute, as its fields never change after construction;
        // other implementations, such as DBThemeAttribute rows, are copied field by field.
        return origin instanceof ThemeAttribute ? (ThemeAttribute) origin
                : new ThemeAttribute(origin.getThemeId(), origin.getValue(), origin.getAttributeType());
    }

    @Override
    @CheckForNull
    public ThemeId getThemeId() {
        return _themeId;
    }

    @Override
    @CheckForNull
    public String getValue() {
        return _value;
    }

    @Override
    @Nonnull
    public ThemeAttributeType getAttributeType() {
        return _attributeType;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThemeAttribute)) {
            return false;
        }
        final ThemeAttribute other = (ThemeAttribute) obj;
        // Objects.equal treats two null theme ids or two null values as equal; the type is an enum
        // and is compared by identity.
        return Objects.equal(_themeId, other._themeId) && Objects.equal(_value, other._value)
                && _attributeType == other._attributeType;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal attributes have equal hash codes.
        return Objects.hashCode(_themeId, _value, _attributeType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("themeId", _themeId)
                .add("value", _value)
                .add("attribute", _attributeType)
                .toString();
    }
}
