/*
 * Adds nothing to AbstractEntityVersionReviewerEvent. The version and the reviewer being asked go
 * to the base class, and only the subclass type marks this as a review request.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a reviewer is asked to review a version.
 */
@ParametersAreNonnullByDefault
public class EntityVersionReviewRequestEvent extends AbstractEntityVersionReviewerEvent {

    public EntityVersionReviewRequestEvent(final EntityVersion version, final PersonId reviewerId) {
        super(version, reviewerId);
    }
}
