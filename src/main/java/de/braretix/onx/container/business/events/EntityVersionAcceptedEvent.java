/*
 * Adds no fields of its own. The version and the accepting reviewer are handed to
 * AbstractEntityVersionReviewerEvent, and the class type alone marks the acceptance.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a reviewer accepted a version.
 */
@ParametersAreNonnullByDefault
public class EntityVersionAcceptedEvent extends AbstractEntityVersionReviewerEvent {

    public EntityVersionAcceptedEvent(final EntityVersion version, final PersonId reviewerId) {
        super(version, reviewerId);
    }
}
