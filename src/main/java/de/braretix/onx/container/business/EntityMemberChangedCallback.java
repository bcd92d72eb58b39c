package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;

/**
 * Is told about changed member roles in the transaction that changed them, e.g. so the persons on
 * the waiting list of an event can move up.
 */
public interface EntityMemberChangedCallback {

    /**
     * Does nothing.
     */
    EntityMemberChangedCallback NOTHING = new EntityMemberChangedCallback() {
        // This no-op lets callers of updateMemberRoles pass the non-null callback it requires when
        // nothing should follow the change.
        @Override
        public void onMembersChanged(final EntityId entityId, final ImmutableSetMultimap<PersonId, EntityMemberRole> oldRoles,
                final ImmutableSetMultimap<PersonId, EntityMemberRole> newRoles, final ServerEventCollector eventCollector) {
            // nothing follows from the change
        }
    };

    /**
     * @param oldRoles the roles per changed person before
     * @param newRoles the roles per changed person after
     */
    void onMembersChanged(@Nonnull EntityId entityId, @Nonnull ImmutableSetMultimap<PersonId, EntityMemberRole> oldRoles,
            @Nonnull ImmutableSetMultimap<PersonId, EntityMemberRole> newRoles, @Nonnull ServerEventCollector eventCollector);
}
