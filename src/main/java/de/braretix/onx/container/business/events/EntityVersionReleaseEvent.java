package de.braretix.onx.container.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a version was released (accepted by its last reviewer).
 */
@ParametersAreNonnullByDefault
public class EntityVersionReleaseEvent extends AbstractEntityVersionReviewerEvent {

    /**
     * The reviewer is the last one to accept, whose acceptance released the version.
     */
    public EntityVersionReleaseEvent(final EntityVersion version, final PersonId reviewerId) {
        super(version, reviewerId);
    }
}
