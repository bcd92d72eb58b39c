/*
 * Profile-page model for a person the viewer may not see, built on the placeholder badge. It
 * stores nothing beyond the placeholder teaser's id, name and state and answers every details
 * question with a fixed value. It reports no actions, no chat, no components and no pending
 * invitation, and both visibility flags are true.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;

/**
 * The details of a person the viewer may not see: no components and no actions.
 */
public class PersonPlaceholderDetailsModel extends PersonPlaceholderBadgeModel implements PersonDetailsModel {

    private static final long serialVersionUID = 1L;

    protected PersonPlaceholderDetailsModel() {
        // for serialization
    }

    public PersonPlaceholderDetailsModel(final PersonId id, final String name, final boolean deleted, final boolean active,
            final boolean blocked) {
        super(id, name, deleted, active, blocked);
    }

    @Override
    public ImmutableSet<Action> getMay() {
        // A fixed empty set, so no action is ever offered for a hidden person.
        return ImmutableSet.of();
    }

    @Override
    public boolean isMayChatWith() {
        return false;
    }

    @Override
    public ImmutableList<ComponentModel> getComponents() {
        return ImmutableList.of();
    }

    @Override
    public boolean isInvitationPending() {
        return false;
    }

    /**
     * Nobody sees the components of a hidden profile.
     */
    @Override
    public boolean isOtherUserDoNotSeeAllComponents() {
        return true;
    }

    @Override
    public boolean isNotAllComponentIsVisibleForCurrentUser() {
        // True for every viewer, matching the empty component list.
        return true;
    }
}
