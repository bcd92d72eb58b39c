/*
 * Immutable server event naming only the profile whose visibilities changed; unlike
 * PersonRolesChangedEvent it carries no old or new values.
 */
package de.braretix.onx.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: the visibilities of a profile changed.
 */
@ParametersAreNonnullByDefault
public class ProfileVisibilitiesChangedEvent implements ServerEvent {

    private final ProfileId _profileId;

    public ProfileVisibilitiesChangedEvent(final ProfileId profileId) {
        _profileId = profileId;
    }

    @Nonnull
    public ProfileId getProfileId() {
        return _profileId;
    }

    @Override
    public String toString() {
        // Produces text like ProfileVisibilitiesChangedEvent{profileId=...} for logs.
        return MoreObjects.toStringHelper(this).add("profileId", _profileId).toString();
    }
}
