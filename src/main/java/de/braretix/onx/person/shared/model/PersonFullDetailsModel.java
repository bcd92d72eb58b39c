/*
 * Mutable profile-page model for a visible person: it adds to the full badge the viewer's allowed
 * actions, the profile components, the pending invitation, the two component visibility flags and
 * the chat permission. All values are filled through setters after the no-argument constructor;
 * unset collections read as empty and unset flags as false. It is the counterpart of
 * PersonPlaceholderDetailsModel, which returns fixed values instead of stored ones.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.action.Action;

/**
 * The details of a person the viewer may see.
 */
public class PersonFullDetailsModel extends PersonFullBadgeModel implements PersonDetailsModel {

    private static final long serialVersionUID = 1L;

    /**
     * Empty defaults keep getMay and getComponents from returning null before the setters run.
     */
    private ImmutableSet<Action> _may = ImmutableSet.of();
    private ImmutableList<ComponentModel> _components = ImmutableList.of();
    private boolean _invitationPending;
    private boolean _otherUserDoNotSeeAllComponents;
    private boolean _notAllComponentIsVisibleForCurrentUser;
    /**
     * Read by isMayChatWith independently of the action set in _may.
     */
    private boolean _mayChatWith;

    public PersonFullDetailsModel() {
    }

    @Override
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    /**
     * The set is stored as given; passing null would make getMay return null.
     */
    public void setMay(final ImmutableSet<Action> may) {
        _may = may;
    }

    @Override
    public ImmutableList<ComponentModel> getComponents() {
        return _components;
    }

    public void setComponents(final ImmutableList<ComponentModel> components) {
        _components = components;
    }

    @Override
    public boolean isInvitationPending() {
        return _invitationPending;
    }

    public void setInvitationPending(final boolean invitationPending) {
        _invitationPending = invitationPending;
    }

    @Override
    public boolean isOtherUserDoNotSeeAllComponents() {
        return _otherUserDoNotSeeAllComponents;
    }

    public void setOtherUserDoNotSeeAllComponents(final boolean otherUserDoNotSeeAllComponents) {
        _otherUserDoNotSeeAllComponents = otherUserDoNotSeeAllComponents;
    }

    @Override
    public boolean isNotAllComponentIsVisibleForCurrentUser() {
        return _notAllComponentIsVisibleForCurrentUser;
    }

    public void setNotAllComponentIsVisibleForCurrentUser(final boolean notAllComponentIsVisibleForCurrentUser) {
        _notAllComponentIsVisibleForCurrentUser = notAllComponentIsVisibleForCurrentUser;
    }

    @Override
    public boolean isMayChatWith() {
        return _mayChatWith;
    }

    public void setMayChatWith(final boolean mayChatWith) {
        _mayChatWith = mayChatWith;
    }
}
