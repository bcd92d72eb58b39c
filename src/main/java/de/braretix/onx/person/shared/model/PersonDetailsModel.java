package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.ComponentModel;

/**
 * A badge with everything the profile page needs: the visible components and what the viewer may
 * do with the person.
 */
public interface PersonDetailsModel extends PersonBadgeModel, PersonOptionsModel {

    /**
     * @return the profile components the viewer may see
     */
    ImmutableList<ComponentModel> getComponents();

    /**
     * @return true if the person has invited the viewer as a contact
     */
    boolean isInvitationPending();

    /**
     * @return true if other users do not see all components of the profile
     */
    boolean isOtherUserDoNotSeeAllComponents();

    /**
     * @return true if some component of the profile is hidden from the viewer
     */
    boolean isNotAllComponentIsVisibleForCurrentUser();
}
