package de.braretix.onx.design.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * One value of a theme.
 */
public interface IThemeAttribute {

    /**
     * Accepts the attributes whose type has the scope {@link ThemeAttributeType.Scope#GLOBAL}.
     */
    Predicate<IThemeAttribute> GLOBAL_VARIABLE = new Predicate<IThemeAttribute>() {
        @Override
        public boolean apply(final IThemeAttribute input) {
            // A null input gives false rather than throwing, so collections holding nulls can be
            // filtered.
            return input != null && input.getAttributeType().getScope() == ThemeAttributeType.Scope.GLOBAL;
        }
    };

    Function<IThemeAttribute, ThemeId> TO_THEME_ID = new Function<IThemeAttribute, ThemeId>() {
        @Override
        public ThemeId apply(final IThemeAttribute input) {
            // A null input throws; the result is null when the attribute has no theme id.
            return input.getThemeId();
        }
    };

    @CheckForNull
    ThemeId getThemeId();

    /**
     * @return the color, or the image file name; null when not set
     */
    @CheckForNull
    String getValue();

    @Nonnull
    ThemeAttributeType getAttributeType();
}
