package de.braretix.onx.container.shared.model;

import com.google.common.base.Predicate;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.common.shared.model.TimeZone;

import java.io.Serializable;
import java.util.Comparator;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The basic data of an entity that every view of it shows: id, type, name, images and, for
 * entities with a duration, start, end and place. An info that the current user may not see is a
 * placeholder ({@link #isVisible()} false) that carries only id, type and a neutral name.
 */
public interface EntityInfo extends Teaser<EntityId, EntityType>, Identifiable<EntityId>, Serializable {

    /**
     * True for the infos the user may see; false for placeholders and null.
     */
    Predicate<EntityInfo> IS_VISIBLE = new Predicate<EntityInfo>() {
        @Override
        public boolean apply(@Nullable final EntityInfo input) {
            // A null entry counts as not visible, so filtering with this predicate drops nulls as
            // well as placeholders.
            return input != null && input.isVisible();
        }
    };

    /**
     * Orders infos by name, ignoring case; infos without name come last.
     */
    Comparator<EntityInfo> NAME_COMPARATOR = new Comparator<EntityInfo>() {
        @Override
        public int compare(final EntityInfo o1, final EntityInfo o2) {
            final String n1 = o1.getName();
            final String n2 = o2.getName();
            // A null name sorts after every name, and two null names compare equal. The infos
            // themselves must not be null.
            if (n1 == null || n2 == null) {
                return n1 == null ? (n2 == null ? 0 : 1) : -1;
            }
            final int result = n1.compareToIgnoreCase(n2);
            // Names equal apart from case fall back to a case-sensitive order, so "ABC" and "abc"
            // never compare as 0. This keeps both of them in a sorted set.
            return result != 0 ? result : n1.compareTo(n2);
        }
    };

    @Override
    EntityId getId();

    @Override
    EntityType getType();

    @Override
    String getName();

    /**
     * @return false for a placeholder of an entity the user may not see
     */
    boolean isVisible();

    @CheckForNull
    String getLogo();

    @CheckForNull
    String getIcon();

    @CheckForNull
    String getSlideshowImage();

    @CheckForNull
    DateWithoutTimezone getStartAt();

    @CheckForNull
    DateWithoutTimezone getEndAt();

    @CheckForNull
    TimeZone getTimeZone();

    @CheckForNull
    String getLocation();

    @Nonnull
    EntityMemberWorkflow getMemberWorkflow();

    @CheckForNull
    CoreApp getApp();

    @CheckForNull
    TenantId getTenantId();
}
