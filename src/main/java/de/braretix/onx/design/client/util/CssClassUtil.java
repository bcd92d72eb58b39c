/*
 * Turns free-form names into lowercase, hyphenated CSS class names and maps page tokens, entity
 * types, entity tabs and apps to class names. Names are cleaned by getWellFormedCssClass; the
 * asWellFormedAndNamespaced variants also make sure each class carries the "jc-" prefix, and the
 * varargs form joins several such classes into one space-separated class attribute value. Page
 * classes come from a visitor that picks a fixed string per history token kind.
 */
package de.braretix.onx.design.client.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.util.DefaultHistoryTokenVisitor;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class CssClassUtil {

    public static final Function<String, String> TO_WELL_FORMED_AND_NAMESPACED = new Function<String, String>() {
        @Override
        public String apply(final String dirtySuffix) {
            return asWellFormedAndNamespaced(dirtySuffix);
        }
    };

    public static final String ICON_FIXED_WIDTH = "icon-fixed-width";
    public static final String CSS_CLASS_NAMESPACE = "jc";
    private static final String PREFIX = CSS_CLASS_NAMESPACE + "-";

    private static final Joiner SPACE = Joiner.on(' ');

    /**
     * Super-admin pages reuse the default page class instead of getting their own.
     */
    private static final DefaultHistoryTokenVisitor<String> CSS_CLASS_HISTORY_TOKEN_VISIOTR = new DefaultHistoryTokenVisitor<String>() {
        @Override
        public String visitDefault(final HistoryToken historyToken) {
            return "page-type-default";
        }

        @Override
        public String visitStart(final HistoryToken historyToken) {
            return "page-type-start";
        }

        @Override
        public String visitProfile(final HistoryToken historyToken) {
            return "page-type-profile";
        }

        @Override
        public String visitSearchText(final HistoryToken historyToken) {
            return "page-type-search";
        }

        @Override
        @Nonnull
        public String visitSuperAdminFunctions(HistoryToken historyToken) {
            return "page-type-default";
        }

        @Override
        public String visitEntity(final HistoryToken historyToken) {
            return "page-type-entity";
        }
    };

    @Nonnull
    public static final String getStyleForEntityType(final EntityType entityType) {
        // The "entity-type-" prefix is added without the "jc-" namespace, so an entity type named
        // "Big Deal" becomes "entity-type-big-deal".
        return getWellformedCssClass("entity-type-", entityType.getName());
    }

    @CheckForNull
    public static final String getCssClassForToken(final HistoryToken token) {
        return token.accept(CSS_CLASS_HISTORY_TOKEN_VISIOTR);
    }

    @Nonnull
    public static final ImmutableSet<String> getCssClassesForEntityTab(final EntityTab entityTab) {
        return ImmutableSet.of(getWellformedCssClass("entity-tab-", entityTab.getName()));
    }

    @Nonnull
    private static final String getWellformedCssClass(final String prefix, final String dirtySuffix) {
        return prefix + getWellFormedCssClass(dirtySuffix);
    }

    @Nonnull
    public static final String asWellFormedAndNamespaced(final String dirtySuffix) {
        // The prefix test runs on the raw input before cleaning, so "jc-Foo" becomes "jc-foo",
        // while " jc-foo" or "JC-foo" fail the test and become "jc-jc-foo".
        if (dirtySuffix.startsWith(PREFIX)) {
            return getWellFormedCssClass(dirtySuffix);
        }
        return getWellformedCssClass(PREFIX, dirtySuffix);
    }

    @Nonnull
    public static final String asWellFormedAndNamespaced(final String... dirtySuffixes) {
        // Null arguments are skipped and each remaining one is namespaced, so ("Foo", null,
        // "jc-bar") gives "jc-foo jc-bar"; no arguments give an empty string.
        return SPACE.join(//
                FluentIterable.from(Arrays.asList(dirtySuffixes))//
                        .filter(Predicates.notNull())//
                        .transform(TO_WELL_FORMED_AND_NAMESPACED)//
                        .toList());
    }

    @Nonnull
    public static final String getWellFormedCssClass(final String dirtyClass) {
        // Only underscores and single spaces are replaced, each by its own hyphen: " My_Tab  Name
        // " is trimmed and lowercased to "my_tab  name" and ends as "my-tab--name".
        return dirtyClass.trim().toLowerCase().replaceAll("_", "-").replaceAll(" ", "-");
    }

    /**
     * Returns the color class of the app in the form {@code app-<simpleName>-color}.
     */
    @Nonnull
    public static final String getAppColorClass(final CoreApp app) {
        // The simple name is inserted without cleaning, unlike the entity-based classes above.
        return "app-" + app.getSimpleName() + "-color";
    }

    @Nonnull
    public static final String getAppBgColorClass(final CoreApp app) {
        return "app-" + app.getSimpleName() + "-bg-color";
    }
}
