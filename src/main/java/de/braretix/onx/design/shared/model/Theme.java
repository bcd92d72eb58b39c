/*
 * Immutable, serializable snapshot of a theme, built from any ITheme or list of attributes. The
 * constructor turns the attributes into ThemeAttribute copies in a map keyed by type, so each type
 * occurs at most once and getAttribute is a single map lookup. copyOf and FROM_ITHEME reuse an
 * existing Theme instead of copying it, since nothing changes it after construction.
 */
package de.braretix.onx.design.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Immutable theme with at most one attribute of each type.
 */
public class Theme implements ITheme, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Guava function for transforming collections of ITheme; a null input gives null rather than
     * an exception.
     */
    public static final Function<ITheme, Theme> FROM_ITHEME = new Function<ITheme, Theme>() {
        @Override
        public Theme apply(final ITheme input) {
            return input == null ? null : copyOf(input);
        }
    };

    private ThemeId _id;

    private String _name;

    private boolean _defaultTheme;

    private ImmutableMap<ThemeAttributeType, ThemeAttribute> _attributes = ImmutableMap.of();

    @Deprecated
    /* serialization only */
    protected Theme() {
    }

    /**
     * A theme that is not the default theme.
     */
    public Theme(@Nullable final ThemeId id, @Nullable final String name,
            @Nonnull final Iterable<? extends IThemeAttribute> attributes) {
        this(id, name, false, attributes);
    }

    /**
     * Of two attributes of the same type the later one wins.
     */
    public Theme(@Nullable final ThemeId id, @Nullable final String name, final boolean defaultTheme,
            @Nonnull final Iterable<? extends IThemeAttribute> attributes) {
        _id = id;
        _name = name;
        _defaultTheme = defaultTheme;
        // LinkedHashMap keeps each type at the place where it first appears, while a later
        // attribute of that type replaces the value: [A=red, B=x, A=blue] gives A=blue, B=x in
        // that order.
        final Map<ThemeAttributeType, ThemeAttribute> map = new LinkedHashMap<>();
        for (final IThemeAttribute attribute : attributes) {
            // Null entries are skipped rather than rejected.
            if (attribute != null) {
                map.put(attribute.getAttributeType(), ThemeAttribute.copyOf(attribute));
            }
        }
        // ImmutableMap.copyOf keeps this order, which getThemeAttributes then returns.
        _attributes = ImmutableMap.copyOf(map);
    }

    @Nonnull
    public static Theme copyOf(@Nonnull final ITheme origin) {
        // Returns the same instance for a Theme, which is enough because a Theme cannot change.
        return origin instanceof Theme ? (Theme) origin
                : new Theme(origin.getId(), origin.getName(), origin.isDefaultTheme(), origin.getThemeAttributes());
    }

    @Override
    @CheckForNull
    public ThemeId getId() {
        return _id;
    }

    @Override
    @CheckForNull
    public String getName() {
        return _name;
    }

    @Override
    public boolean isDefaultTheme() {
        return _defaultTheme;
    }

    @Override
    @Nonnull
    public ImmutableCollection<ThemeAttribute> getThemeAttributes() {
        // One attribute per type, in the order built by the constructor.
        return _attributes.values();
    }

    /**
     * @return the attribute of the type, null when the theme has none
     */
    @CheckForNull
    public ThemeAttribute getAttribute(@Nonnull final ThemeAttributeType type) {
        return _attributes.get(type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("name", _name)
                .add("defaultTheme", _defaultTheme)
                .add("attributes", _attributes.values())
                .toString();
    }
}
