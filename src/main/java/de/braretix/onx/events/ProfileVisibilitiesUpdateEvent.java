/*
 * Queued update event for a profile whose visibilities changed; accept routes it to
 * visitProfileVisibilities, and UpdateEvent's equality makes two for one profile equal.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The visibilities of a profile changed.
 */
@ParametersAreNonnullByDefault
public class ProfileVisibilitiesUpdateEvent extends UpdateEvent<ProfileId> {

    public ProfileVisibilitiesUpdateEvent(final ProfileId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitProfileVisibilities(this);
    }
}
