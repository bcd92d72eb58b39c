/*
 * Publishes entity versions when their release date arrives, archives them when their expiration
 * date arrives, and notifies the entity's admin a set number of days before archiving. On the
 * primary cluster node, a fixed-rate task runs refresh, which asks the DAO for versions due within
 * the next refresh interval and hands each to a scheduling helper. Each helper either puts a task
 * on the TaskScheduler for the due time, with a 30-second offset on the refresh path, or acts at
 * once if the time has passed. Release events from the event bus feed the same helpers without the
 * offset.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityVersionPublisherForTest;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionWillGetArchivedEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityVersionArchiveNoticeDAO;
import de.braretix.onx.container.integration.persistence.EntityVersionDAO;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.server.business.ClusterConfiguration;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.TaskScheduler;

/**
 * Is responsible to publish versions or set versions to {@link ReleaseProcessStatus#ARCHIVED archived} according to
 * their {@link EntityVersion#getReleaseDate() release date} or {@link EntityVersion#getExpirationDate() expiration
 * date}.
 */
@Lazy(false)
@ParametersAreNonnullByDefault
public class EntityVersionPublisherImpl implements ServerEventHandler, EntityVersionPublisherForTest
{
    public static final Logger LOG = LoggerFactory.getLogger(EntityVersionPublisherImpl.class);

    /**
     * The duration of the grace period, between the notification (month) and the archiving event.
     */
    protected static final int DAYS_BEFORE_EXPIRATION_NOTICE = 30;

    /**
     * One hour in milliseconds (3,600,000). It serves both as the scheduling period and as the
     * look-ahead window of each refresh.
     */
    protected static final long DEFAULT_REFRESH_RATE = TimeUnit.HOURS.toMillis(1);

    /**
     * Seconds added to the due time of tasks scheduled from refresh, so a task for 12:00:00 runs
     * at 12:00:30.
     */
    protected static final int SCHEDULE_OFFSET_IN_SECONDS = 30;

    private final EntityVersionDAO _entityVersionDao;

    private final EntityVersionService _entityVersionService;

    private final Clock _clock;

    private final TaskScheduler _taskScheduler;

    private final EntityAdministrationWorkflowService _entityAdministrationService;

    private final ClusterConfiguration _clusterConfiguration;

    private final EntityVersionArchiveNoticeDAO _archiveNoticeDAO;

    private final JCEventBus _eventBus;

    /**
     * Used both as the period of the scheduled refresh and as the width of the window each refresh
     * queries. A value of zero or less disables the periodic refresh.
     */
    private long _refreshIntervalInMillis = DEFAULT_REFRESH_RATE;

    @Autowired
    public EntityVersionPublisherImpl(final EntityVersionDAO entityVersionDao,
        final EntityVersionService entityVersionService, final Clock clock,
        @Qualifier("jucoScheduler") final TaskScheduler taskScheduler,
        final EntityAdministrationWorkflowService entityAdministrationService,
        final ClusterConfiguration clusterConfiguration,
        final EntityVersionArchiveNoticeDAO entityVersionArchiveNoticeDAO, final JCEventBus eventBus)
    {
        _entityVersionDao = entityVersionDao;
        _entityVersionService = entityVersionService;
        _clock = clock;
        _taskScheduler = taskScheduler;
        _entityAdministrationService = entityAdministrationService;
        _clusterConfiguration = clusterConfiguration;
        _archiveNoticeDAO = entityVersionArchiveNoticeDAO;
        _eventBus = eventBus;
    }

    @PostConstruct
    public void afterPropertiesSet()
    {
        // The period is read only here, so setRefreshIntervalInMinutes must run before this method
        // to change how often refresh runs. With a value of zero or less, refresh runs only when
        // called directly.
        if (_refreshIntervalInMillis > 0)
        {
            // The first run starts at the clock's current time, and later runs follow every
            // _refreshIntervalInMillis.
            _taskScheduler.scheduleAtFixedRate(new Runnable()
            {

                @Override
                public void run()
                {
                    refresh();
                }
            }, _clock.now().toDate(), _refreshIntervalInMillis);
        }
    }

    @Override
    public void refresh()
    {
        // Non-primary nodes return at once, so in a cluster only the primary node schedules
        // publishing, archiving and notices.
        if (!_clusterConfiguration.isPrimary())
        {
            return;
        }
        // End of the look-ahead window. With now 10:00 and a one-hour interval, versions due up to
        // 11:00 are picked up. Runs are spaced by the same interval, so consecutive windows meet.
        final DateTime nextRefresh = _clock.now().plus(_refreshIntervalInMillis);
        final ImmutableList<EntityVersion> versions = _entityVersionDao.getReleasedVersions(nextRefresh.toDate());
        for (final EntityVersion version : versions)
        {
            scheduleEntityVersionPublishing(version, true);
        }
        final ImmutableList<EntityVersion> pubishedVersions = _entityVersionDao
            .getPublishedVersionsWithExpirationDate(nextRefresh.toDate());
        for (final EntityVersion version : pubishedVersions)
        {
            scheduleEntityVersionArchiving(version, true);
        }
        
        // Notice window: with now at day 0 10:00, versions expiring between day 30 10:00 and day
        // 30 11:00 are selected, so their notice time (expiration minus 30 days) falls between
        // 10:00 and 11:00 today.
        final DateTime earliestArchiveTimeForNotification = _clock.now().plusDays(DAYS_BEFORE_EXPIRATION_NOTICE);
        final DateTime latestArchiveTimeForNotification = earliestArchiveTimeForNotification.plus(_refreshIntervalInMillis);

        final ImmutableList<EntityVersion> versionsForArchiveNotifications = _entityVersionDao.getPublishedVersionsWithExpirationDateBetween(
            earliestArchiveTimeForNotification.toDate(), latestArchiveTimeForNotification.toDate());
        for (final EntityVersion version : versionsForArchiveNotifications)
        {
            scheduleArchiveNoticeNotification(version, true);
        }
    }

    /**
     * Publishes at once if the version has no release date or its release time is not in the
     * future. Otherwise it schedules publishVersion for the release time.
     */
    private void scheduleEntityVersionPublishing(final EntityVersion version, final boolean withOffset)
    {
        final DateWithoutTimezone releaseDate = version.getReleaseDate();
        if (releaseDate != null)
        {
            final DateTime now = _clock.now();
            final DateTime releaseTime = new DateTime(releaseDate);
            // Only the id is captured by the task, so the task publishes whatever state the
            // service holds for that id when it runs.
            final EntityVersionId versionId = version.getId();
            // The check is strict, so a release time equal to now publishes immediately rather
            // than scheduling.
            if (now.isBefore(releaseTime))
            {
                schedule(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _entityVersionService.publishVersion(versionId);
                    }
                }, releaseTime, withOffset);
                return;
            }
        }
        _entityVersionService.publishVersion(version.getId());
    }

    private void schedule(final Runnable task, final DateTime time, final boolean withOffset)
    {
        _taskScheduler.schedule(task, withOffset ? time.plusSeconds(SCHEDULE_OFFSET_IN_SECONDS).toDate()
            : time.toDate());
    }

    private void scheduleEntityVersionArchiving(final EntityVersion version, final boolean withOffset)
    {
        final DateTime now = _clock.now();
        final DateTime expireTime = new DateTime(Preconditions.checkNotNull(version.getExpirationDate()));
        final EntityVersionId versionId = version.getId();
        // The archived status is resolved for the version's entity type at scheduling time, not
        // when the task runs.
        final EntityStatus archiveStatus = _entityVersionService
            .getStatusForStaticStatus(version.getStatus().getEntityType(), ReleaseProcessStatus.ARCHIVED);

        // As with publishing, an expiration time that is not in the future archives the version
        // immediately.
        if (now.isBefore(expireTime))
        {
            schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    _entityVersionService.markAsArchived(versionId, archiveStatus);
                }
            }, expireTime, withOffset);
        }
        else
        {
            _entityVersionService.markAsArchived(versionId, archiveStatus);
        }
    }

    private void scheduleArchiveNoticeNotification(final EntityVersion version, final boolean withOffset)
    {
        final DateTime now = _clock.now();
        final DateTime expireTime = new DateTime(version.getExpirationDate());

        final DateTime archiveNotificationTime = expireTime.minusDays(DAYS_BEFORE_EXPIRATION_NOTICE);

        // A notice time that is already in the past sends no notice at all. This differs from
        // archiving, which still runs immediately.
        if (archiveNotificationTime.isEqual(now) || archiveNotificationTime.isAfter(now))
        {
            schedule(new ArchiveNotificationRunnable(version.getId()), archiveNotificationTime, withOffset);
        }
    }

    /**
     * Scheduled task that sends the expiration notice for one version. It skips versions that
     * already have a stored notice record, and at run time rechecks that the version still exists
     * and is published.
     */
    @SuppressWarnings("TypeMayBeWeakened")
    @ParametersAreNonnullByDefault
    private final class ArchiveNotificationRunnable implements Runnable
    {
        private final EntityVersionId _versionId;

        public ArchiveNotificationRunnable(final EntityVersionId versionId)
        {
            _versionId = versionId;
        }

        @Override
        public void run()
        {
            // A stored notice record means a notice was already sent for this version, so a second
            // scheduling of the same version does not notify twice.
            if (_archiveNoticeDAO.exists(_versionId))
            {
                return;
            }
            @Nullable
            final EntityVersion version = _entityVersionService.getVersionById(_versionId);
            // The version is reloaded at run time because it may have been archived or changed
            // since scheduling. Statuses are compared by name against PUBLISHED.
            if (version != null && version.getStatus().getName().equals(ReleaseProcessStatus.PUBLISHED.getName()))
            {
                @Nullable
                final EntityMember admin = _entityAdministrationService.getAdmin(version.getEntityId());
                if (admin != null)
                {
                    // The record is inserted only when an admin exists. Without an admin nothing
                    // is stored, and the version can be notified again if it is scheduled again.
                    _archiveNoticeDAO.insert(_versionId);
                    _eventBus.post(
                        new EntityVersionWillGetArchivedEvent(admin.getPersonId(), version, DAYS_BEFORE_EXPIRATION_NOTICE));
                }
            }
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void handleEntityVersionReleaseEvent(final EntityVersionReleaseEvent event)
    {
        // Events schedule without the offset, so a release time already reached publishes
        // immediately.
        scheduleEntityVersionPublishing(event.getVersion(), false);
        // Archiving and the notice apply only to versions with an expiration date. Publishing
        // happens either way.
        if (event.getVersion().getExpirationDate() != null)
        {
            scheduleEntityVersionArchiving(event.getVersion(), false);
            scheduleArchiveNoticeNotification(event.getVersion(), false);
        }
    }

    public void setRefreshIntervalInMinutes(final int refreshIntervalInMinutes)
    {
        // Converts minutes to milliseconds, for example 15 becomes 900,000. Zero or less disables
        // the periodic refresh if set before afterPropertiesSet.
        _refreshIntervalInMillis = TimeUnit.MINUTES.toMillis(refreshIntervalInMinutes);
    }
}
