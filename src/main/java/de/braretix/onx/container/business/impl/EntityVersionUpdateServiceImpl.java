package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityStatusReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionUpdateService;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionException;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Releases versions over the {@link EntityVersionReadWriteDataService}.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityVersionUpdateServiceImpl implements EntityVersionUpdateService {

    @Autowired
    private EntityVersionReadWriteDataService _entityVersionReadWriteDataService;

    @Autowired
    private EntityStatusReadWriteDataService _entityStatusReadWriteDataService;

    @Autowired
    private Clock _clock;

    @Override
    public ServerEvent releaseVersion(final EntityVersionId versionId, final EntityStatusId releasedStatusId,
            final EntityVersionType targetType, final PersonId releasedBy, final boolean notifyAuthor) {
        // The version and the status are both loaded before anything is written, so a bad id fails
        // without a partial update.
        final EntityVersion version = _entityVersionReadWriteDataService.getById(versionId);
        final EntityStatus releasedStatus = _entityStatusReadWriteDataService.getStatusByIds(ImmutableSet.of(releasedStatusId))
                .get(releasedStatusId);
        // An unknown version id or status id is rejected here and nothing is stored.
        if (version == null || releasedStatus == null) {
            throw new EntityVersionException();
        }
        // the numbers continue from the last released (non-draft) version before this one
        final EntityVersion lastRelease = _entityVersionReadWriteDataService.getLastNonDraftVersionBefore(versionId);
        // With no earlier release, both counts start at 0, so a first MAJOR release becomes 1.0
        // and a first MINOR release becomes 0.1.
        final int lastMajor = lastRelease != null ? lastRelease.getMajorVersion() : 0;
        final int lastMinor = lastRelease != null ? lastRelease.getMinorVersion() : 0;

        final DBEntityVersion toRelease = new DBEntityVersion(version);
        toRelease.setStatus(releasedStatus);
        toRelease.setVersionType(targetType);
        // A draft number of 0 marks the version as released.
        toRelease.setDraftVersion(0);
        switch (targetType) {
            case MAJOR:
                // With a last release of 2.3, MAJOR gives 3.0 and MINOR gives 2.4.
                toRelease.setMajorVersion(lastMajor + 1);
                toRelease.setMinorVersion(0);
                break;
            case MINOR:
                toRelease.setMajorVersion(lastMajor);
                toRelease.setMinorVersion(lastMinor + 1);
                break;
            default:
                // DRAFT and any other type fail before update is called, so the stored version
                // keeps its old numbers.
                throw new EntityVersionException();
        }
        // The modify date comes from the injected clock rather than the system time.
        toRelease.setModifyDate(_clock.nowDate());
        _entityVersionReadWriteDataService.update(toRelease);

        final EntityVersion released = new EntityVersion(toRelease);
        // The release event schedules the publishing. When the author is not to be told, the
        // author is named as releaser: nobody is notified about releasing their own version.
        return new EntityVersionReleaseEvent(released, notifyAuthor ? releasedBy : version.getAuthorId());
    }
}
