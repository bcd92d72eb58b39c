package de.braretix.onx.container.shared.model.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ChildEntityTab;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTabVisitor;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reading entity tabs from their names and choosing the default tab.
 */
public final class EntityTabUtils {

    private EntityTabUtils() {
        // utility class
    }

    /**
     * @return the static tab of the name, the default entry of a {@link DefaultEntityTab} name, or
     *         else the tab of the child entities of the entity type of that name
     */
    @Nonnull
    public static EntityTab fromName(@Nonnull final String name) {
        // The prefix is checked first, so "DEFAULT:" plus any readable name yields a default entry
        // around the tab of the rest. For example "DEFAULT:X" wraps fromName("X"). A repeated
        // prefix nests one wrapper per prefix.
        if (name.startsWith(DefaultEntityTab.PREFIX)) {
            return new DefaultEntityTab(fromName(name.substring(DefaultEntityTab.PREFIX.length())));
        }
        // Static tab names are matched before entity types, so a name that equals a static tab
        // never reaches EntityType.valueOf.
        for (final StaticEntityTab tab : StaticEntityTab.values()) {
            if (tab.name().equals(name)) {
                return tab;
            }
        }
        // Every other name is taken as an entity type; an unknown name is handled as
        // EntityType.valueOf handles it.
        return new ChildEntityTab(EntityType.valueOf(name));
    }

    /**
     * @return the first tab that is not a separator, or null if there is none
     */
    @CheckForNull
    public static EntityTab getDefaultTabFromAvailableTabs(@Nonnull final List<EntityTab> availableTabs) {
        // Separators are skipped; an empty list or one holding only separators gives null.
        for (final EntityTab tab : availableTabs) {
            if (tab != StaticEntityTab.SEPARATOR) {
                return tab;
            }
        }
        return null;
    }

    /**
     * @return the tab of the entity if it is available, else the default of the available tabs
     */
    @CheckForNull
    public static EntityTab getSelectedDefaultTab(@Nonnull final List<EntityTab> availableTabs,
            @Nullable final EntityTab entityDefaultTab) {
        // The entity's own default wins only when the available tabs contain it by equals;
        // otherwise the first non-separator tab is used.
        if (entityDefaultTab != null && availableTabs.contains(entityDefaultTab)) {
            return entityDefaultTab;
        }
        return getDefaultTabFromAvailableTabs(availableTabs);
    }

    /**
     * @return the tabs without the child entity tabs of types that are not active
     */
    @Nonnull
    public static ImmutableList<EntityTab> filterInactiveChildEntityTypeTabs(@Nonnull final ImmutableSet<EntityType> activeEntityTypes,
            @Nonnull final List<EntityTab> tabs) {
        final ImmutableList.Builder<EntityTab> result = ImmutableList.builder();
        for (final EntityTab tab : tabs) {
            // Tabs that are not child entity tabs are always kept, and the order of the input is
            // kept too.
            if (!(tab instanceof ChildEntityTab) || activeEntityTypes.contains(((ChildEntityTab) tab).getEntityType())) {
                result.add(tab);
            }
        }
        return result.build();
    }

    /**
     * The entry "use the configured default tab" of a tab selection; it stands for the configured
     * default tab and is shown with its title.
     */
    public static final class DefaultEntityTab implements EntityTab {

        private static final long serialVersionUID = 1L;

        static final String PREFIX = "DEFAULT:";

        /**
         * Not final, because the no-argument constructor leaves it unset for serialization to
         * fill.
         */
        private EntityTab _tab;

        /**
         * Constructor for serialization.
         */
        @Deprecated
        private DefaultEntityTab() {
            // For serialization
        }

        private DefaultEntityTab(@Nonnull final EntityTab tab) {
            _tab = tab;
        }

        /**
         * @return the default entry for the configured default tab, or null if there is none
         */
        @CheckForNull
        public static DefaultEntityTab createFrom(@Nullable final EntityTab configuredDefaultTab) {
            if (configuredDefaultTab == null) {
                return null;
            }
            // An entry is returned as it is rather than wrapped again, so its name never carries
            // the prefix twice.
            if (configuredDefaultTab instanceof DefaultEntityTab) {
                return (DefaultEntityTab) configuredDefaultTab;
            }
            return new DefaultEntityTab(configuredDefaultTab);
        }

        /**
         * @return the configured default tab this entry stands for
         */
        @Nonnull
        public EntityTab getTab() {
            return _tab;
        }

        @Override
        @Nonnull
        public String getName() {
            // This is the inverse of fromName: the prefix plus the wrapped tab's name reads back
            // to an equal entry.
            return PREFIX + _tab.getName();
        }

        @Override
        public <T> T accept(@Nonnull final EntityTabVisitor<T> visitor) {
            // Visitors see the wrapped tab, so they treat the entry like the configured tab
            // itself.
            return _tab.accept(visitor);
        }

        @Override
        public int hashCode() {
            // Offset by 31 so the entry's hash differs from that of the tab it wraps; equals also
            // tells them apart by class.
            return 31 + _tab.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            return this == obj || obj instanceof DefaultEntityTab && _tab.equals(((DefaultEntityTab) obj)._tab);
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
