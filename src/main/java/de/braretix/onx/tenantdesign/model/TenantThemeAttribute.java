package de.braretix.onx.tenantdesign.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

import org.apache.ibatis.annotations.AutomapConstructor;

/**
 * One stored theme value of a tenant, e.g. "GLOBAL_HIGHLIGHT_COLOR" = "#0066cc" (table
 * tenant_theme_attribute).
 */
public class TenantThemeAttribute {

    private String _themeAttribute;

    private String _themeValue;

    /**
     * Also used by MyBatis (columns in this order).
     */
    @AutomapConstructor
    public TenantThemeAttribute(@Nonnull final String themeAttribute, final String themeValue) {
        // Nothing is checked: themeAttribute is only declared nonnull and themeValue may be null,
        // so getThemeValue can return null.
        _themeAttribute = themeAttribute;
        _themeValue = themeValue;
    }

    /**
     * @return the name of the attribute
     */
    public String getThemeAttribute() {
        return _themeAttribute;
    }

    public String getThemeValue() {
        return _themeValue;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("themeAttribute", _themeAttribute)
                .add("themeValue", _themeValue)
                .toString();
    }
}
