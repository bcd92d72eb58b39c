/*
 * Mutable persistence row of one theme attribute, set through setters or the full constructor and
 * read through IThemeAttribute; a null value is allowed and stands for an unset attribute.
 */
package de.braretix.onx.design.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Row of a theme attribute (namespace "Theme"): theme id, attribute type and value.
 */
public class DBThemeAttribute implements IThemeAttribute {

    private ThemeId _themeId;

    /**
     * Null after the no-argument constructor until setAttributeType is called.
     */
    private ThemeAttributeType _attributeType;

    private String _value;

    /**
     * Used by iBatis.
     */
    public DBThemeAttribute() {
    }

    public DBThemeAttribute(@Nullable final ThemeId themeId, @Nonnull final ThemeAttributeType attributeType,
            @Nullable final String value) {
        _themeId = themeId;
        _attributeType = attributeType;
        _value = value;
    }

    @Nonnull
    public static DBThemeAttribute copyOf(@Nonnull final IThemeAttribute origin) {
        return new DBThemeAttribute(origin.getThemeId(), origin.getAttributeType(), origin.getValue());
    }

    @Override
    public ThemeId getThemeId() {
        return _themeId;
    }

    public void setThemeId(final ThemeId themeId) {
        _themeId = themeId;
    }

    @Override
    public ThemeAttributeType getAttributeType() {
        return _attributeType;
    }

    public void setAttributeType(final ThemeAttributeType attributeType) {
        _attributeType = attributeType;
    }

    @Override
    public String getValue() {
        return _value;
    }

    public void setValue(final String value) {
        _value = value;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("themeId", _themeId)
                .add("attributeType", _attributeType)
                .add("value", _value)
                .toString();
    }
}
