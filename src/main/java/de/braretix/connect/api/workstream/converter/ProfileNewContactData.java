/*
 * Immutable pair of a profile id and a display name for the contact in a new-contact message. It
 * is built only inside this package and read through two getters.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for {@code PROFILE_NEW_CONTACT} messages
 */
@ParametersAreNonnullByDefault
public class ProfileNewContactData {
    private final ProfileId _friendId;
    private final String _friendName;

    ProfileNewContactData(ProfileId friendId, String friendName) {
        super();
        _friendId = friendId;
        _friendName = friendName;
    }

    @Nonnull
    public ProfileId getFriendId() {
        return _friendId;
    }

    @Nonnull
    public String getFriendName() {
        return _friendName;
    }
}
