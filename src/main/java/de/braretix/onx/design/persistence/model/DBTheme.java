/*
 * Mutable persistence row of a theme, filled through the no-argument constructor and setters or
 * through the full constructor, and read through the ITheme getters. The attribute list is held as
 * an ImmutableList copy, so later changes to the list passed in do not reach the row.
 */
package de.braretix.onx.design.persistence.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.ThemeId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Row of a theme (namespace "Theme") with its attribute rows.
 */
public class DBTheme implements ITheme {

    private ThemeId _id;

    private String _name;

    private boolean _defaultTheme;

    /**
     * Starts empty, so getThemeAttributes returns an empty list rather than null for a row without
     * attributes.
     */
    private ImmutableList<DBThemeAttribute> _themeElements = ImmutableList.of();

    /**
     * Used by iBatis.
     */
    public DBTheme() {
    }

    /**
     * A new theme without id and attributes.
     */
    public DBTheme(@Nullable final String name) {
        _name = name;
    }

    /**
     * Guava's ImmutableList.copyOf throws NullPointerException on a null list or a null element,
     * so every attribute row passed in must be non-null.
     */
    public DBTheme(@Nullable final ThemeId id, @Nullable final String name, final boolean defaultTheme,
            @Nonnull final List<DBThemeAttribute> themeElements) {
        _id = id;
        _name = name;
        _defaultTheme = defaultTheme;
        _themeElements = ImmutableList.copyOf(themeElements);
    }

    @Override
    public ThemeId getId() {
        return _id;
    }

    public void setId(final ThemeId id) {
        _id = id;
    }

    @Override
    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    @Override
    public boolean isDefaultTheme() {
        return _defaultTheme;
    }

    public void setDefaultTheme(final boolean defaultTheme) {
        _defaultTheme = defaultTheme;
    }

    @Override
    @Nonnull
    public ImmutableList<DBThemeAttribute> getThemeAttributes() {
        return _themeElements;
    }

    /**
     * Replaces the whole list, copying it and rejecting null exactly as the constructor does.
     */
    public void setThemeElements(@Nonnull final List<DBThemeAttribute> themeElements) {
        _themeElements = ImmutableList.copyOf(themeElements);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("name", _name)
                .add("defaultTheme", _defaultTheme)
                .add("attributes", _themeElements)
                .toString();
    }
}
