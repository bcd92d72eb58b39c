package de.braretix.onx.container.business;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;

import javax.annotation.Nonnull;

/**
 * Changes of stored entity versions that follow from the release process.
 */
public interface EntityVersionUpdateService {

    /**
     * Releases the staged version: it gets the released status, the target type as version type and
     * the next number of that type after the last non-draft version (MAJOR: x+1.0.0, MINOR: x.y+1.0).
     *
     * @param releasedBy   the person who released (the last reviewer or the author)
     * @param notifyAuthor whether the author is told about the release
     * @return the event to post after the change
     */
    @Nonnull
    ServerEvent releaseVersion(@Nonnull EntityVersionId versionId, @Nonnull EntityStatusId releasedStatusId,
            @Nonnull EntityVersionType targetType, @Nonnull PersonId releasedBy, boolean notifyAuthor);
}
