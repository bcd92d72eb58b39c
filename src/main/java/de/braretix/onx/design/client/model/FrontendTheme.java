/*
 * Carries one theme's id, name, default flag and its attributes indexed by attribute type, as a
 * GWT-serializable client model of ITheme. Both public constructors end in the same field
 * assignment; the one taking any attribute iterable first runs it through attributesToMap, which
 * is also the path every copyOf takes. The copyOf variants take id, name and default flag from
 * another ITheme and either its own attributes or a replacement set, so callers can derive an
 * edited theme without touching the original.
 */
package de.braretix.onx.design.client.model;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FrontendTheme implements ITheme, IsSerializable {

    private ThemeId _id;

    private String _name;

    private boolean _defaultTheme;

    /**
     * Starts as an empty map so a theme built through the GWT constructor still answers
     * getAttribute and getThemeAttributes without a null check.
     */
    private ImmutableMap<ThemeAttributeType, FrontendThemeAttribute> _themeAttributes = ImmutableMap.of();

    @Deprecated
    /* GWT only */
    public FrontendTheme() {
        // GWT constructor
    }

    public FrontendTheme(@Nullable final ThemeId id, @Nullable final String name, final boolean defaultTheme,
            final ImmutableMap<ThemeAttributeType, FrontendThemeAttribute> themeAttributes) {
        _id = id;
        _name = name;
        _themeAttributes = themeAttributes;
        _defaultTheme = defaultTheme;
    }

    public FrontendTheme(@Nullable final ThemeId id, @Nullable final String name, final boolean defaultTheme,
            final Iterable<? extends IThemeAttribute> themeAttributes) {
        this(id, name, defaultTheme, attributesToMap(themeAttributes));
    }

    @Nonnull
    public static FrontendTheme copyOf(final ITheme origin) {
        return copyOf(origin, origin.getThemeAttributes());
    }

    @Nonnull
    public static FrontendTheme copyOf(final ITheme origin, final Iterable<? extends IThemeAttribute> themeAttributes) {
        return new FrontendTheme(origin.getId(), origin.getName(), origin.isDefaultTheme(),
                attributesToMap(themeAttributes));
    }

    @Nonnull
    public static ImmutableMap<ThemeAttributeType, FrontendThemeAttribute> attributesToMap(
            final Iterable<? extends IThemeAttribute> themeAttributes) {
        // Each attribute is copied into a FrontendThemeAttribute, null entries are dropped, and
        // the result is keyed by type. Guava's uniqueIndex throws if two attributes share a type
        // or an attribute has a null type, so callers must pass at most one attribute per type.
        return FluentIterable.from(themeAttributes)
                .transform(FrontendThemeAttribute.FROM_ITHEME_ELEMENT)
                .filter(Predicates.notNull())
                .uniqueIndex(attribute -> attribute.getAttributeType());
    }

    @CheckForNull
    public FrontendThemeAttribute getAttribute(final ThemeAttributeType type) {
        // Returns null when the theme has no attribute of that type.
        return _themeAttributes.get(type);
    }

    @Override
    public ThemeId getId() {
        return _id;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public boolean isDefaultTheme() {
        return _defaultTheme;
    }

    @Override
    public Iterable<FrontendThemeAttribute> getThemeAttributes() {
        // Values come back in the order the attributes were first supplied, as ImmutableMap keeps
        // insertion order.
        return _themeAttributes.values();
    }

}
