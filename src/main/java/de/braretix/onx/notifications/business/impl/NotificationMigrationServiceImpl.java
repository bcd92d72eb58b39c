/*
 * Moves open notifications from the last twelve months, read in pages from the NotificationDAO,
 * into the notification client's Notification model and sends each one through the
 * NotificationProducer. startMigrate reads a stored NotificationMigrationStatus and, unless
 * another run is still active, queues migrate on a private single-thread executor. migrate pages
 * through notifications in batches of 1000 ordered after the last migrated id. It converts each
 * notification via a type switch whose per-type generators fetch extra data from entity, friend
 * and recommendation services and let the NotificationDispatcher build the result. The status is
 * saved after every notification, so a later run resumes after the last processed id.
 */
package de.braretix.onx.notifications.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.notificationclient.NotificationProducer;
import de.braretix.notificationclient.model.Notification;
import de.braretix.onx.container.business.EntityMemberInvitationReadDataService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityRecommendationDAO;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.notifications.business.NotificationAttribute;
import de.braretix.onx.notifications.business.NotificationDispatcher;
import de.braretix.onx.notifications.business.NotificationMigrationService;
import de.braretix.onx.notifications.business.NotificationReadWriteDataService;
import de.braretix.onx.notifications.business.model.BaseNotification;
import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;
import de.braretix.onx.notifications.integration.persistence.NotificationDAO;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.person.integration.persistence.FriendsDAO;
import de.braretix.onx.person.shared.model.PersonIdWithMessage;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that does its work off the caller's thread: startMigrate returns at once and the
 * migration itself runs on _executorService.
 */
@Service
public class NotificationMigrationServiceImpl implements NotificationMigrationService {
  private static final Logger LOG = LoggerFactory.getLogger(NotificationMigrationServiceImpl.class);
  private static final int BATCH_SIZE = 1000;
  private static final int CUT_OFF_TIME_IN_MONTHS = 12;
  /**
   * A status marked running whose start time is older than this, 24 hours in milliseconds, counts
   * as stale, and startMigrate starts a new run despite it.
   */
  private static final long MIGRATION_TIMEOUT_IN_MS = TimeUnit.HOURS.toMillis(24);
  /**
   * Fixed lead time passed to every migrated archive notice; the stored notification supplies no
   * such value.
   */
  private static final int DAYS_BEFORE_EXPIRATION_NOTICE = 30;

  private final NotificationDAO _notificationDAO;
  private final NotificationDispatcher _notificationDispatcher;
  private final NotificationProducer _notificationProducer;
  private final EntityMemberInvitationReadDataService _entityMemberInvitationReadDataService;
  private final FriendsDAO _friendsDao;
  private final EntityRecommendationDAO _entityRecommendationDao;
  private final EntityVersionService _entityVersionService;
  private final NotificationReadWriteDataService _notificationReadWriteDataService;

  /**
   * One thread only, so queued migration tasks run one after another and never overlap inside this
   * instance.
   */
  private final ScheduledExecutorService _executorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder()
      .setNameFormat("NotificationMigrationServiceImpl-%d")
      .build());

  @Autowired
  public NotificationMigrationServiceImpl(final NotificationDAO notificationDao,
                                          final NotificationDispatcher notificationDispatcher,
                                          final NotificationProducer notificationProducer,
                                          final EntityMemberInvitationReadDataService entityMemberInvitationReadDataService,
                                          final FriendsDAO friendsDao,
                                          final EntityRecommendationDAO entityRecommendationDao,
                                          final EntityVersionService entityVersionService,
                                          final NotificationReadWriteDataService notificationReadWriteDataService
                                          ) {
    _notificationDAO = notificationDao;
    _notificationDispatcher = notificationDispatcher;
    _notificationProducer = notificationProducer;
    _entityMemberInvitationReadDataService = entityMemberInvitationReadDataService;
    _friendsDao = friendsDao;
    _entityRecommendationDao = entityRecommendationDao;
    _entityVersionService = entityVersionService;
    _notificationReadWriteDataService = notificationReadWriteDataService;
  }

  /**
   * Decides whether to queue a run. For example, running=true with a start 2 hours ago returns
   * early, and running=true with a start 25 hours ago queues a new run. Running=true with no start
   * date never times out and always returns early.
   */
  @Override
  public void startMigrate() {
    NotificationMigrationStatus migrationStatus = _notificationReadWriteDataService.getNotificationMigrationStatus();
    Date migrationStartDate = migrationStatus.getMigrationStartAt();
    boolean migrationTimedOut = migrationStartDate != null
        && System.currentTimeMillis() - migrationStartDate.getTime() > MIGRATION_TIMEOUT_IN_MS;

    if(migrationStatus.isRunning() && !migrationTimedOut) {
      LOG.info("Notification migration was triggered, but a notification migration proccess is still running.");
      return;
    }

    // The status is read again inside the task so that the run uses the latest saved resume id. A
    // RuntimeException is only logged, which leaves the stored status at running=true until the
    // 24-hour timeout lets a new trigger through.
    _executorService.execute(() -> {
      try {
        migrate(_notificationReadWriteDataService.getNotificationMigrationStatus());
      } catch(RuntimeException e) {
        LOG.error("Failed to migrate notifications.", e);
      }
    });
  }

  /**
   * Runs on the executor thread. It marks the migration as running, then fetches pages until an
   * empty one comes back. Example: 2500 eligible notifications give pages of 1000, 1000 and 500,
   * then a fourth, empty fetch ends the loop.
   */
  private void migrate(final NotificationMigrationStatus migrationStatus) {
    LOG.info("Migration of notifications started.");
    Date startTime = new Date();
    // Cut-off date is today minus twelve months, computed once per run and reused for every page
    // query.
    LocalDate since = LocalDate.now().minusMonths(CUT_OFF_TIME_IN_MONTHS);
    NotificationId lastMigratedNotificationId = migrationStatus.getLastMigratedNotificationId();
    // Marks the migration running with a new start time before any work, keeping the previous
    // resume id so the first page continues where the last run stopped.
    _notificationReadWriteDataService.setNotificationMigrationStatus(
        new NotificationMigrationStatus(true, lastMigratedNotificationId, startTime));

    // processedNotificationCount counts every notification fetched, while
    // migratedNotificationsCount counts only those actually dispatched; their difference is logged
    // as skipped.
    int migratedNotificationsCount = 0;
    int processedNotificationCount = 0;
    ImmutableList<BaseNotification> openNotifications = _notificationDAO.getOpenNotificationsSince(since, lastMigratedNotificationId, BATCH_SIZE);
    int batchCount = openNotifications.size();
    while(openNotifications.size() > 0) {
      LOG.info("Started to migrate batch of " + batchCount + " open notifications.");
      processedNotificationCount += batchCount;

      for(BaseNotification oldNotification : openNotifications) {
        // A conversion failure is caught per notification so that one bad record leaves it null
        // (skipped) instead of aborting the whole batch.
        Notification convertedNotification = null;
        try {
          convertedNotification = convertToNotification(oldNotification);
        } catch(RuntimeException e) {
          LOG.error("Failed to convert notification " + oldNotification.getId(), e);
        }
        if(convertedNotification != null) {
          _notificationProducer.dispatchNotification(convertedNotification);
          migratedNotificationsCount++;
        }
        // The resume id advances even for skipped notifications, so a record that failed to
        // convert is not fetched again by later pages or runs.
        lastMigratedNotificationId = oldNotification.getId();
        // Persisting after each notification bounds the work redone after a crash to the
        // notification in progress.
        _notificationReadWriteDataService.setNotificationMigrationStatus(
            new NotificationMigrationStatus(true, lastMigratedNotificationId, startTime));
      }

      // The first figure in this log line is processedNotificationCount, which includes skipped
      // notifications.
      LOG.info("Migrate batch of " + batchCount + " open notifications finished.\n" +
          "Total migrated notifications: " + processedNotificationCount + "\n" +
          "Total skipped notifications: " + (processedNotificationCount - migratedNotificationsCount));
      // The next page is keyed by the id of the last notification handled, so each page starts
      // after the previous one.
      openNotifications = _notificationDAO.getOpenNotificationsSince(since, lastMigratedNotificationId, BATCH_SIZE);
      batchCount = openNotifications.size();
    }

    // Clears the running flag with the final resume id; the start time of this run is kept.
    _notificationReadWriteDataService.setNotificationMigrationStatus(
        new NotificationMigrationStatus(false, lastMigratedNotificationId, startTime));
    LOG.info(
        "Migration of " + processedNotificationCount + " open notifications finished.\n" +
          "Migrated notifications: " + migratedNotificationsCount + "\n" +
          "Skipped notifications: " + (processedNotificationCount - migratedNotificationsCount) + "\n" +
          "Migration tooks " + (System.currentTimeMillis() - startTime.getTime()) + " ms");
  }

  /**
   * Returns null when the type-specific generator skipped the notification. Otherwise it copies
   * the result with the original creation time as its timestamp and withoutPush set to TRUE.
   */
  @CheckForNull
  private Notification convertToNotification(final BaseNotification oldNotification) {
    Notification notification = generateNotification(oldNotification);
    return notification != null ? notification.toBuilder()
        .withTimestamp(oldNotification.getCreateDate().toInstant())
        .withWithoutPush(Boolean.TRUE)
        .build() : null;
  }

  /**
   * Routes on the stored type to one generator per supported type. Any other type throws
   * IllegalStateException, which migrate catches and counts as a skipped notification.
   */
  @CheckForNull
  private Notification generateNotification(final BaseNotification oldNotification) {
    switch(oldNotification.getType()) {
      case ADDED_TO_SHARE:
        return generateAddedToShareNotification(oldNotification);
      case CONTACT_REQUEST_NOTIFICATION:
        return generateContactRequestNotification(oldNotification);
      case CONTACT_REQUEST_ACCEPTED_NOTIFICATION:
        return generateContactRequestAcceptedNotification(oldNotification);
      case INVITATION_NOTIFICATION:
        return generateInvitationNotification(oldNotification);
      case RECOMMENDATION_NOTIFICATION:
        return generateRecommendationNotification(oldNotification);
      case JOIN_REQUEST_NOTIFICATION:
        return generateJoinRequestNotification(oldNotification);
      case ENTITY_VERSION_RELEASE_REQUEST_NOTIFICATION:
        return generateEntityVersionReleaseRequestNotification(oldNotification);
      case ENTITY_VERSION_RELEASE_ACCEPTED_NOTIFICATION:
        return generateEntityVersionReleaseAcceptedNotification(oldNotification);
      case ENTITY_VERSION_RELEASE_DENIED_NOTIFICATION:
        return generateEntityVersionReleaseDeniedNotification(oldNotification);
      case ENTITY_VERSION_WILL_GET_ARCHIVED:
        return generateEntityVersionWillGetArchivedNotification(oldNotification);
      case REMOVED_FROM_CONVERSATION:
        return generateRemovedFromConversationNotification(oldNotification);
      case DELETED_CONVERSATION:
        return generateConversationDeletedNotification(oldNotification);
      case REQUESTED_SHARE_ACCESS:
        return generateRequestShareAccessNotification(oldNotification);
      case INVITED_USER_REGISTERED:
        return generateInvitedUserRegisteredNotification(oldNotification);
      default:
        throw new IllegalStateException("Unsupported notification type " + oldNotification.getType() + " for notification " + oldNotification.getId() + " found.");
    }
  }

  /**
   * Needs the conversation title attribute; without it the notification is skipped with a warning.
   * The single receiver becomes a one-element recipient set.
   */
  @CheckForNull
  private Notification generateConversationDeletedNotification(final BaseNotification oldNotification) {
    String conversationTitle = oldNotification.getAttributes().get(NotificationAttribute.CONVERSATION_TITLE);
    if(conversationTitle == null) {
      LOG.warn("Cannot generate old notification with id {} to conversation deleted notification without a conversation title", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateConversationDeletedNotification(oldNotification.getOriginatorId(), ImmutableSet.of(oldNotification.getReceiverId()),
        conversationTitle);
  }

  /**
   * Same rule as the deleted-conversation case: a missing conversation title skips the
   * notification, and the receiver is wrapped in a one-element set.
   */
  @CheckForNull
  private Notification generateRemovedFromConversationNotification(final BaseNotification oldNotification) {
    String conversationTitle = oldNotification.getAttributes().get(NotificationAttribute.CONVERSATION_TITLE);
    if(conversationTitle == null) {
      LOG.warn("Cannot generate old notification with id {} to remove from conversation notification without a conversation title", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateRemovedFromConversationNotification(oldNotification.getOriginatorId(), ImmutableSet.of(oldNotification.getReceiverId()),
        conversationTitle);
  }

  /**
   * Skipped when no entity version can be resolved from the subject; the receiver and the fixed
   * 30-day lead time go to the dispatcher.
   */
  @CheckForNull
  private Notification generateEntityVersionWillGetArchivedNotification(final BaseNotification oldNotification) {
    EntityVersion entityVersion = getEntityVersion(oldNotification);
    if(entityVersion == null) {
      LOG.warn("Cannot generate old notification with id {} to entity version will get archived notification without a entityVersion", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateEntityVersionWillGetArchivedNotification(oldNotification.getReceiverId(), entityVersion, DAYS_BEFORE_EXPIRATION_NOTICE);
  }

  /**
   * The denied notice is built from the originator id and the resolved entity version; the
   * receiver id is not passed.
   */
  @CheckForNull
  private Notification generateEntityVersionReleaseDeniedNotification(final BaseNotification oldNotification) {
    EntityVersion entityVersion = getEntityVersion(oldNotification);
    if(entityVersion == null) {
      LOG.warn("Cannot generate old notification with id {} to entity version release denied notification without a entityVersion", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateEntityVersionDeclinedNotification(oldNotification.getOriginatorId(), entityVersion);
  }

  /**
   * The accepted notice takes the entity version first and the originator second, the reverse
   * argument order of the denied case.
   */
  @CheckForNull
  private Notification generateEntityVersionReleaseAcceptedNotification(final BaseNotification oldNotification) {
    EntityVersion entityVersion = getEntityVersion(oldNotification);
    if(entityVersion == null) {
      LOG.warn("Cannot generate old notification with id {} to entity version release accepted notification without a entityVersion", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateEntityVersionReleaseRequestAcceptedNotification(entityVersion, oldNotification.getOriginatorId());
  }

  /**
   * The review request is built for the receiver of the stored notification, alongside the
   * resolved entity version.
   */
  @CheckForNull
  private Notification generateEntityVersionReleaseRequestNotification(final BaseNotification oldNotification) {
    EntityVersion entityVersion = getEntityVersion(oldNotification);
    if(entityVersion == null) {
      LOG.warn("Cannot generate old notification with id {} to entity version release request notification without a entityVersion", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateEntityVersionReviewRequestNotification(entityVersion, oldNotification.getReceiverId());
  }

  /**
   * Returns null when the subject is not an EntityVersionId, a null subject included, since
   * instanceof is false for null. Otherwise it returns whatever the version service yields, and
   * callers treat a null from either path as a skip.
   */
  @CheckForNull
  private EntityVersion getEntityVersion(final BaseNotification oldNotification) {
    ItemId subjectId = oldNotification.getSubjectId();
    if(!(subjectId instanceof EntityVersionId)) {
      return null;
    }

    return _entityVersionService.getVersionById((EntityVersionId) subjectId);
  }

  /**
   * Requires an entity id; the originator is the requester and the receiver becomes a one-element
   * recipient set.
   */
  @CheckForNull
  private Notification generateJoinRequestNotification(final BaseNotification oldNotification) {
    EntityId entityId;
    entityId = oldNotification.getEntityId();
    if(entityId == null) {
      LOG.warn("Cannot generate old notification with id {} to join request notification without entityId", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateEntityJoinRequestNotification(oldNotification.getOriginatorId(), entityId,
        ImmutableSet.of(oldNotification.getReceiverId()));
  }

  /**
   * Needs both an entity id and a stored recommendation for that entity and receiver. The
   * recommendation's message is carried into the new notification, and a missing lookup skips it
   * with a warning.
   */
  @CheckForNull
  private Notification generateRecommendationNotification(final BaseNotification oldNotification) {
    EntityId entityId = oldNotification.getEntityId();
    if(entityId == null) {
      LOG.warn("Cannot generate old notification with id {} to recommendation notification without entityId", oldNotification.getId());
      return null;
    }

    EntityRecommendation recommendation = _entityRecommendationDao.getRecommendationById(entityId, oldNotification.getReceiverId());
    if(recommendation == null) {
      LOG.warn("Cannot generate old notification with id {} to recommendation notification without recommendation", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateEntityRecommendationNotification(oldNotification.getOriginatorId(), oldNotification.getReceiverId(), entityId,
        recommendation.getRecommendationMessage());
  }

  /**
   * Needs an entity id and the receiver's internal invitation for that entity, whose invite
   * message is passed on; either lookup failing skips the notification.
   */
  @CheckForNull
  private Notification generateInvitationNotification(final BaseNotification oldNotification) {
    EntityId entityId = oldNotification.getEntityId();
    if(entityId == null) {
      LOG.warn("Cannot generate old notification with id {} to invitation notification without entityId", oldNotification.getId());
      return null;
    }

    EntityMemberInternalInvitation invitation = _entityMemberInvitationReadDataService.getInternalInvitationByMemberId(entityId, oldNotification.getReceiverId());
    if(invitation == null) {
      LOG.warn("Cannot generate old notification with id {} to invitation notification without entityId", oldNotification.getId());
      return null;
    }

    return _notificationDispatcher.generateEntityInternalInvitationNotification(oldNotification.getOriginatorId(), entityId, ImmutableSet.of(oldNotification.getReceiverId()),
        invitation.getInviteMessage());
  }

  /**
   * No lookup or check here, so every stored accepted-contact notification is handed to the
   * dispatcher with originator and receiver as they stand.
   */
  @CheckForNull
  private Notification generateContactRequestAcceptedNotification(final BaseNotification oldNotification) {
    return _notificationDispatcher.generateContactRequestAcceptedNotification(oldNotification.getOriginatorId(), oldNotification.getReceiverId());
  }

  /**
   * Scans the receiver's pending invitations for the one from the originator and takes its first
   * non-null message. If none matches or all messages are null, null is passed as the message and
   * the notification is still generated.
   */
  @CheckForNull
  private Notification generateContactRequestNotification(final BaseNotification oldNotification) {
    List<PersonIdWithMessage> invitations = _friendsDao.getInvitations(oldNotification.getReceiverId());
    Optional<String> message = invitations.stream()
        .filter(invitation -> invitation.getId().equals(oldNotification.getOriginatorId()))
        .map(PersonIdWithMessage::getMessage)
        .filter(Predicates.notNull())
        .findFirst();
    return _notificationDispatcher.generateContactRequestNotification(oldNotification.getOriginatorId(), oldNotification.getReceiverId(), message.orElse(null));
  }


  /**
   * Does not check for missing attributes. The share name may be null and is passed through, while
   * a root folder id that is not a valid UUID makes UUID.fromString throw, which migrate catches
   * and counts as skipped.
   */
  @CheckForNull
  private Notification generateAddedToShareNotification(final BaseNotification oldNotification) {
    String shareName = oldNotification.getAttributes().get(NotificationAttribute.SHARE_NAME);
    DriveShareId shareId = new DriveShareId(UUID.fromString(oldNotification.getAttributes().get(NotificationAttribute.SHARE_ROOT_FOLDER_ID)));

    return _notificationDispatcher.generateDriveShareAccessGrantNotification(oldNotification.getReceiverId(), oldNotification.getOriginatorId(), shareName, shareId);
  }

  /**
   * Skips silently, without a warning, when the share name attribute is missing or the subject is
   * not a DriveShareId. The subject is then used directly as the share id.
   */
  @CheckForNull
  private Notification generateRequestShareAccessNotification(final BaseNotification oldNotification) {
    ImmutableMap<NotificationAttribute, String> attributes = oldNotification.getAttributes();
    ItemId subjectId = oldNotification.getSubjectId();
    String shareName = attributes.get(NotificationAttribute.SHARE_NAME);

    if(shareName == null || !(subjectId instanceof DriveShareId)) {
      return null;
    }

    DriveShareId driveShareId = (DriveShareId) subjectId;
    return _notificationDispatcher.generateDriveShareAccessRequestNotification(oldNotification.getOriginatorId(), driveShareId,
        shareName, ImmutableSet.of(oldNotification.getReceiverId()));
  }

  /**
   * No lookup needed; the originator and the receiver, wrapped in a one-element set, go straight
   * to the dispatcher.
   */
  @CheckForNull
  private Notification generateInvitedUserRegisteredNotification(final BaseNotification oldNotification) {
    return _notificationDispatcher.generateInvitedUserRegisteredNotification(oldNotification.getOriginatorId(),
        ImmutableSet.of(oldNotification.getReceiverId()));
  }
}
