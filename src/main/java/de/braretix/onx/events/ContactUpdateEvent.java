/*
 * Update event keyed by a profile id; accept hands it to visitContact, so visitors react to
 * contact changes without checking the type.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The contacts of a profile changed.
 */
@ParametersAreNonnullByDefault
public class ContactUpdateEvent extends UpdateEvent<ProfileId> {

    public ContactUpdateEvent(final ProfileId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitContact(this);
    }
}
