/*
 * Takes part in a cascade delete. From the deleted parent items it picks the profiles, turns them
 * into person ids and has the friends service drop the friendships that depend on those persons in
 * one call.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.FriendsDeletionHandler;
import de.braretix.onx.person.business.FriendsService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link FriendsDeletionHandler}.
 */
@Service
public class FriendsDeletionHandlerImpl implements FriendsDeletionHandler {

    @Autowired
    private FriendsService _friendsService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Only profile ids count; other item ids are ignored, and the set drops duplicates.
        final ImmutableSet<PersonId> personIds = parentIds.stream()
                .filter(ProfileId.class::isInstance)
                .map(id -> ((ProfileId) id).asPersonId())
                .collect(ImmutableSet.toImmutableSet());
        // When no profile is among the parents, the service is not called at all.
        if (!personIds.isEmpty()) {
            _friendsService.deleteDependentFriendships(personIds);
        }
    }
}
