package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * What the import of memberships needs of the member workflow: adding and removing members without
 * the checks of a user.
 */
public interface EntityMemberWorkflowImportService {

    /**
     * No authorization context is taken, so no user checks apply here; the caller has to make sure
     * the change is allowed. The events go to the given collector.
     */
    void addMembers(@Nonnull EntityId entityId, @Nonnull Set<PersonId> personIds, @Nonnull MemberChangeOptions options,
            @Nonnull ServerEventCollector eventCollector);

    /**
     * The counterpart of addMembers: it also skips user checks and collects its events in the
     * given collector.
     */
    void removeMembers(@Nonnull EntityId entityId, @Nonnull Set<PersonId> personIds, @Nonnull MemberChangeOptions options,
            @Nonnull ServerEventCollector eventCollector);

    /**
     * @return the persons with any of the roles in those of the entities that are of the types
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndEntityIdsAndRoles(@Nonnull Set<EntityType> entityTypes,
            @Nonnull Set<EntityId> entityIds, @Nonnull Set<EntityMemberRole> roles);
}
