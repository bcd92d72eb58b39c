/*
 * Draws up to count distinct person ids from an entity's members. It reads the members, keeps
 * active ones with member rights, reduces them to unique person ids, shuffles them and cuts the
 * list to size.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.RandomEntityMemberService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Picks at random among the active members with member rights.
 */
@Service
@ParametersAreNonnullByDefault
public class RandomEntityMemberServiceImpl implements RandomEntityMemberService {

    @Autowired
    private EntityMemberService _entityMemberService;

    @Override
    public ImmutableSet<PersonId> getRandomMemberIds(final EntityId entityId, final int count) {
        // A zero or negative count returns empty without reading members, which also keeps subList
        // from getting a negative end index.
        if (count <= 0) {
            return ImmutableSet.of();
        }
        // toSet counts a person with several member rows only once. The ArrayList copy gives
        // shuffle the mutable list it needs.
        final List<PersonId> members = new ArrayList<>(FluentIterable.from(_entityMemberService.getEntityMembersByEntityId(entityId))
                .filter(m -> m.isActive() && EntityMemberUtil.hasMemberRights(m))
                .transform(EntityMember::getPersonId)
                .toSet());
        // ThreadLocalRandom avoids sharing one Random across request threads.
        Collections.shuffle(members, ThreadLocalRandom.current());
        // With count 5 and 3 eligible members, all 3 are returned; with count 2, the first 2 after
        // shuffling are returned.
        return ImmutableSet.copyOf(members.subList(0, Math.min(count, members.size())));
    }
}
