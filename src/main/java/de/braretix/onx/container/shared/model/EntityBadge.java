package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;

import com.google.common.base.Function;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;


import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The {@link EntityInfo} of an entity as a badge shows it: with description, parents and versions.
 */
public interface EntityBadge extends EntityInfo {

    /**
     * A null badge maps to null instead of throwing. Interface fields are implicitly static, so
     * all badges share this one function.
     */
    Function<EntityBadge, DateWithoutTimezone> GET_START_AT = new Function<EntityBadge, DateWithoutTimezone>() {
        @Override
        public DateWithoutTimezone apply(@Nullable final EntityBadge input) {
            return input != null ? input.getStartAt() : null;
        }
    };

    /**
     * Same null handling as GET_START_AT, but for the end date.
     */
    Function<EntityBadge, DateWithoutTimezone> GET_END_AT = new Function<EntityBadge, DateWithoutTimezone>() {
        @Override
        public DateWithoutTimezone apply(@Nullable final EntityBadge input) {
            return input != null ? input.getEndAt() : null;
        }
    };

    /**
     * Null when no description is set.
     */
    @CheckForNull
    String getDescription();

    /**
     * @return the infos of the parent entities; empty when not loaded
     */
    ImmutableList<EntityInfo> getLinkedEntities();

    /**
     * @return the current version, or null if the type has no release process or it was not loaded
     */
    @CheckForNull
    EntityVersionClientModel getVersion();

    /**
     * @return the last published version, or null if there is none
     */
    @CheckForNull
    EntityVersionClientModel getLastPublicVersion();
}
