package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Picks members of an entity at random, e.g. for the module that shows some members.
 */
public interface RandomEntityMemberService {

    /**
     * @return at most count members with member rights, chosen at random
     */
    @Nonnull
    ImmutableSet<PersonId> getRandomMemberIds(@Nonnull EntityId entityId, int count);
}
