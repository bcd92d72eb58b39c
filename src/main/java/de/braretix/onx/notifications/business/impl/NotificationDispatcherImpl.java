/*
 * Turns domain events about entities, versions, comments, postings, contacts, drive shares and
 * registrations into localized notifications and hands them to a notification producer. Each
 * @Subscribe handler does at most a quick check on the event bus thread and then queues a task on
 * the injected thread pool. That task calls a generate or create method and passes the result to
 * dispatchNotification. Most builders follow the same path: load the entity or person involved,
 * take the tenant and core app, fetch message bundles for all available languages, render a title
 * and text per locale, copy the default-language strings into the plain fields, and turn receiver
 * ids into profile id strings. A null result means there is nothing to send, and
 * dispatchNotification drops it. All handlers share the one pool, and onShutdown stops it when the
 * container destroys this bean.
 */
package de.braretix.onx.notifications.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.common.clock.Clock;
import de.braretix.notificationclient.NotificationProducer;
import de.braretix.notificationclient.model.Notification;
import de.braretix.notificationclient.model.NotificationType;
import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.business.events.CommentUpdatedEvent;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.DriveShareAccessGrantEvent;
import de.braretix.onx.container.business.events.DriveShareAccessRequestEvent;
import de.braretix.onx.container.business.events.EntityVersionDeclinedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionReviewRequestEvent;
import de.braretix.onx.container.business.events.EntityVersionWillGetArchivedEvent;
import de.braretix.onx.container.business.events.NewEntityJoinRequestEvent;
import de.braretix.onx.container.business.events.NewEntityMembershipInternalInvitationsEvent;
import de.braretix.onx.container.business.events.NewEntityRecommendationEvent;
import de.braretix.onx.container.business.events.PersonRegisteredEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.notifications.business.NotificationDispatcher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.events.ContactRequestAcceptedEvent;
import de.braretix.onx.person.business.events.InvitedUserRegisteredEvent;
import de.braretix.onx.person.business.events.NewContactRequestEvent;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingUpdatedEvent;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.time.Instant;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Listens for events and dispatches notifications accordingly.
 */
@Service
@ParametersAreNonnullByDefault
public class NotificationDispatcherImpl implements ServerEventHandler, NotificationDispatcher {

    /**
     * Maximum number of characters of a posting's text that getMicroblogTitle keeps when it quotes
     * the posting in notification titles and texts. Package visibility lets tests build texts just
     * above and below the limit.
     */
    @VisibleForTesting
    static final int TITLE_SUBSTITUTION_LENGTH = 100;

    private static final Logger LOG = LoggerFactory.getLogger(NotificationDispatcherImpl.class);
    /**
     * Seconds onShutdown waits for queued and running notification tasks to finish before it
     * interrupts them with shutdownNow.
     */
    private static final int THREADPOOL_SHUTDOWN_TIMEOUT_SECONDS = 10;
    /**
     * Receives every built notification. Only dispatchNotification calls it, and an AssertionError
     * it throws is logged as a malformed notification rather than passed on.
     */
    private final NotificationProducer _notificationProducer;
    /**
     * Queried by getAllServerLocalizedMessages for the available language tags and for one message
     * bundle per language, again on every notification build.
     */
    private final I18nService _i18nService;
    private final EntityService _entityService;
    /**
     * Used only by the review-request builder, to check that the version in the event is still the
     * one under review.
     */
    private final EntityVersionService _entityVersionService;
    private final PersonService _personService;
    /**
     * Used only by onNewEntityJoinRequest, to find the direct admins and co-admins who receive the
     * join request.
     */
    private final EntityAdministrationWorkflowService _entityAdministrationService;
    /**
     * Supplies the tenant for notifications that have no entity to read it from, and the
     * person-independent context used for subscriber and permission lookups.
     */
    private final AuthorizationContextProvider _authorizationContextProvider;
    /**
     * Read only for its default language, which chooses the plain title and text stored on each
     * notification next to the localized maps.
     */
    private final Settings _settings;
    /**
     * Source of each notification timestamp. It is read when a builder runs, which for handler
     * paths is on a pool thread after the task has waited in the queue, not when the event was
     * posted.
     */
    private final Clock _clock;
    /**
     * Provides the mail subscribers of items and entities. getSubscribers filters that result by
     * where each subscription sits.
     */
    private final LikeService _likeService;
    private final ItemService _itemService;
    /**
     * Used only by onPersonRegistered, to find the tenant managers who receive registration
     * notifications.
     */
    private final AdminInternalConnector _adminInternalConnector;
    /**
     * Runs the body of every event handler. It is injected, not created here, yet onShutdown shuts
     * it down, so this bean ends the pool's life.
     */
    private final ExecutorService _notificationThreadPool;

    /**
     * Spring injects every collaborator through this constructor, and the qualifier chooses the
     * ExecutorService bean by name. The body only assigns fields and starts no work. Nulls are not
     * checked, so the class-level non-null default is the only guard.
     */
    @Autowired
    public NotificationDispatcherImpl(NotificationProducer notificationProducer, I18nService i18nService,
        EntityService entityService, EntityVersionService entityVersionService, PersonService personService,
        EntityAdministrationWorkflowService entityAdministrationService,
        AuthorizationContextProvider authorizationContextProvider, Settings settings, Clock clock,
        LikeService likeService, ItemService itemService, @Qualifier("notificationDispatcherThreadPool") ExecutorService notificationThreadPool,
        AdminInternalConnector adminInternalConnector) {

        _notificationProducer = notificationProducer;
        _i18nService = i18nService;
        _entityService = entityService;
        _entityVersionService = entityVersionService;
        _personService = personService;
        _entityAdministrationService = entityAdministrationService;
        _authorizationContextProvider = authorizationContextProvider;
        _settings = settings;
        _clock = clock;
        _likeService = likeService;
        _itemService = itemService;
        _notificationThreadPool = notificationThreadPool;
        _adminInternalConnector = adminInternalConnector;
    }

    /**
     * Converts the given person ids into receiver strings (profile ids), skipping null entries
     */
    @Nonnull
    private Set<String> toReceivers(Set<PersonId> personIds) {
        // Null ids are dropped before mapping, so a set {p1, null} yields one receiver string.
        // Duplicates collapse in the resulting set. An empty input gives an empty receiver set,
        // which the builders pass on unchanged.
        return personIds
            .stream()
            .filter(Predicates.notNull())
            .map(personId -> personId.asProfileId().asString())
            .collect(Collectors.toSet());
    }

    /**
     * Queries every stored available language and collects all messages for every locale
     */
    @Nonnull
    private Map<Locale, ServerLocalizedMessages> getAllServerLocalizedMessages() {
        // Runs once per notification build, so every build asks the i18n service again for
        // languages and bundles. Both translation maps of one build share this single result, so
        // their key sets match.
        ImmutableSet<String> languages = _i18nService.getAvailableLanguages();
        // Each language tag becomes a Locale key. Collectors.toMap throws IllegalStateException if
        // two tags give an equal Locale, and NullPointerException if a bundle lookup returns null.
        // Either one ends the whole notification task.
        return languages.stream().collect(Collectors.toMap(Locale::forLanguageTag, _i18nService::getLocalizedMessages));
    }

    /**
     * Maps a given locale-messages map and applies the translationProvider-Function to each messages to retrieve the
     * corresponding translation. The result is a map that contains a separate translation for every locale available
     *
     * @param allServerLocalizedMessages Map with available ServerLocalizedMessages for every locale
     * @param translationProvider Function returning a String translation for a given ServerLocalizedMessages instance
     * @return Map of a translation for every locale
     */
    @Nonnull
    private static Map<Locale, String> getTranslations(
        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages,
        Function<ServerLocalizedMessages, String> translationProvider) {

        // Keeps the keys of the input, so the result has exactly one translation per available
        // locale. For example, with de and en bundles and a lambda calling contactRequestTitle(),
        // the result is {de -> German title, en -> English title}. A null translation makes toMap
        // throw NullPointerException.
        return allServerLocalizedMessages
            .entrySet()
            .stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                entry -> translationProvider.apply(entry.getValue())
            ));
    }

    /**
     * Returns the translation (of a given map) for the default locale (according to settings)
     *
     * @param translations Map of translations for different locales
     * @return Translation for default locale according to settings
     */
    @Nonnull
    private String getDefaultTranslation(Map<Locale, String> translations) {
        // The default language tag is turned into a Locale and looked up. For example, a default
        // of "de" with translations only for en finds null, and firstNonNull then yields "", so
        // the builder always receives a non-null default string.
        String defaultLanguage = _settings.defaultLanguage();
        Locale defaultLocale = Locale.forLanguageTag(defaultLanguage);
        return MoreObjects.firstNonNull(translations.get(defaultLocale), "");
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewEntityInternalInvitation(NewEntityMembershipInternalInvitationsEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateEntityInternalInvitationNotification(
                event.getInviterId(),
                event.getEntityId(),
                event.getInvitedPersons(),
                event.getInvitationMessage());

            dispatchNotification(notification);
        });
    }

    /**
     * Builds an INVITATION for every invited person, under the entity's tenant and the SOCIAL app.
     * The text names the inviter and the entity, the invitation message becomes the secondary
     * text, and the entity id is the target. The loaded entity and inviter are used without any
     * null check.
     */
    @Override
    @CheckForNull
    public Notification generateEntityInternalInvitationNotification(PersonId inviterId, EntityId entityId, Set<PersonId> invitedPersons,
        String invitationMessage) {

        // The timestamp is read before the lookups and translations, so time spent in them does
        // not move it.
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        DBEntity entity = _entityService.getByIdNotNull(entityId);
        TenantId tenantId = entity.getTenantId();
        EntityType entityType = entity.getType();
        CoreApp app = CoreApp.SOCIAL;

        DBPerson inviter = _personService.getPersonByIdNotNull(inviterId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        // The lambda runs once per locale. It captures the inviter's full name and the entity
        // name, so every language shows the same names and only the template changes.
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).invitationText(inviter.getFullName(), entity.getName()));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).invitationTitle(entityType));

        // The builder takes the tenant id, the app id, the default-language title and text, and
        // the type. The localized maps then carry every language next to those defaults. The same
        // shape is used by every builder below.
        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.INVITATION)
            .withReceivers(toReceivers(invitedPersons))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withDefaultSecondaryText(invitationMessage)
            .withTargetId(entityId.toString())
            .build();
    }

    /**
     * Queues generation of a contact request notification for the requested friend and dispatches
     * the result on the pool thread.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onContactRequest(NewContactRequestEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateContactRequestNotification(event.getPersonId(), event.getFriendId(), event.getInvitationMessage());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds a CONTACT_REQUEST for the single friend. There is no entity here, so the tenant comes
     * from the requester's authorization context. The requester's profile id is the target, and
     * the request message is the secondary text.
     */
    @Override
    @CheckForNull
    public Notification generateContactRequestNotification(PersonId requesterId, PersonId friendId, String invitationMessage) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(requesterId).getTenantId();
        CoreApp app = CoreApp.PEOPLE;

        DBPerson requester = _personService.getPersonByIdNotNull(requesterId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(allServerLocalizedMessages, msg -> msg.notificationCenterMessages().contactRequestText(requester.getFullName()));
        Map<Locale, String> localizedTitle = getTranslations(allServerLocalizedMessages, msg -> msg.notificationCenterMessages().contactRequestTitle());

        // ImmutableSet.of rejects a null element with NullPointerException, so a null friend id
        // fails here before toReceivers could filter it out. The same holds for every
        // single-receiver builder below.
        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.CONTACT_REQUEST)
            .withReceivers(toReceivers(ImmutableSet.of(friendId)))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withDefaultSecondaryText(invitationMessage)
            .withTargetId(requesterId.asProfileId().asString())
            .build();
    }

    /**
     * Queues an INVITED_USER_REGISTERED notification for everyone who invited the newly registered
     * user.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onInvitedUserRegistered(InvitedUserRegisteredEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateInvitedUserRegisteredNotification(event.getInvitedUserId(), event.getInviterIds());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds a notification for all inviters, with the tenant taken from the new user's
     * authorization context and the new user's profile id as target. The text names the new user,
     * and no secondary text is set.
     */
    @Override
    @CheckForNull
    public Notification generateInvitedUserRegisteredNotification(PersonId invitedUserId, Set<PersonId> inviterIds) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(invitedUserId).getTenantId();
        CoreApp app = CoreApp.PEOPLE;

        DBPerson invitedUser = _personService.getPersonByIdNotNull(invitedUserId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().invitedUserRegisteredText(invitedUser.getFullName()));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().invitedUserRegisteredTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.INVITED_USER_REGISTERED)
            .withReceivers(toReceivers(inviterIds))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(invitedUserId.asProfileId().asString())
            .build();
    }

    /**
     * Queues a review request notification for the reviewer named in the event. The version object
     * comes from the event, while the review state is checked later on the pool thread.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionReviewRequest(EntityVersionReviewRequestEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateEntityVersionReviewRequestNotification(event.getVersion(), event.getReviewerId());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds a VERSION_RELEASE_REQUEST for one reviewer. It returns null when the given version is
     * no longer the one in review, and dispatchNotification then skips it.
     */
    @Override
    @CheckForNull
    public Notification generateEntityVersionReviewRequestNotification(EntityVersion entityVersion, PersonId reviewerId) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        EntityId entityId = entityVersion.getEntityId();
        DBEntity dbEntity = _entityService.getByIdNotNull(entityId);

        // Looks up the versions in review for a set holding only this entity and reads the result
        // back by the same id. The map lacks the entity when nothing is in review, which gives
        // null.
        EntityVersion currentReview = _entityVersionService.getVersionsCurrentlyInReview(ImmutableSet.of(entityId)).get(entityId);
        EntityVersionId versionId = entityVersion.getId();
        // For example, the event carries version v2 but the review has already moved to v3 or
        // ended. The ids then differ, or currentReview is null, and no notification is built. The
        // check reflects the state when the task runs, not when the event was posted.
        if (currentReview == null || !versionId.equals(currentReview.getId())) {
            // only send the notification when the version is the one under review
            return null;
        }

        TenantId tenantId = dbEntity.getTenantId();
        EntityType entityType = dbEntity.getType();
        CoreApp app = CoreApp.SOCIAL;

        DBPerson author = _personService.getPersonByIdNotNull(entityVersion.getAuthorId());

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).versionReleaseRequestText(author.getFullName(), entityType, dbEntity.getName()));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).versionReleaseRequestTitle());

        // The reviewer comment on the version becomes the secondary text. The entity id is the
        // target, and the version id string travels as payload so the receiver can find the exact
        // version.
        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.VERSION_RELEASE_REQUEST)
            .withReceivers(toReceivers(ImmutableSet.of(reviewerId)))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withDefaultSecondaryText(entityVersion.getCommentForReviewers())
            .withLocalizedTitle(localizedTitle)
            .withTargetId(entityId.toString())
            .withPayload(versionId.asString())
            .build();
    }

    /**
     * Resolves receivers on the pool thread as the direct admins and co-admins of the entity. The
     * batch lookup is called with one entity and read back by that id, so receivers reflect the
     * administration at processing time.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewEntityJoinRequest(NewEntityJoinRequestEvent event) {
        _notificationThreadPool.execute(() -> {
            EntityId entityId = event.getEntityId();
            ImmutableSet<PersonId> adminsAndCoAdmins = _entityAdministrationService.getDirectAdminsAndCoAdmins(ImmutableSet.of(entityId)).get(entityId);
            Notification notification = generateEntityJoinRequestNotification(event.getRequesterId(), entityId, adminsAndCoAdmins);
            dispatchNotification(notification);
        });
    }

    /**
     * Builds an ENTITY_JOIN_REQUEST for the given receivers. The text names the requesting user,
     * the entity type and the entity name, and the target is the entity id in its asString form.
     */
    @Override
    @CheckForNull
    public Notification generateEntityJoinRequestNotification(PersonId requestingUserId, EntityId entityId, ImmutableSet<PersonId> receiverIds) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        DBEntity entity = _entityService.getByIdNotNull(entityId);
        TenantId tenantId = entity.getTenantId();
        EntityType entityType = entity.getType();
        CoreApp app = CoreApp.SOCIAL;

        DBPerson requestingUser = _personService.getPersonByIdNotNull(requestingUserId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).joinRequestText(requestingUser.getFullName(), entityType, entity.getName()));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).joinRequestTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.ENTITY_JOIN_REQUEST)
            .withReceivers(toReceivers(receiverIds))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(entityId.asString())
            .build();
    }

    /**
     * Queues the archive warning for the receiver given in the event, together with the number of
     * days left.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionWillGetArchived(EntityVersionWillGetArchivedEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateEntityVersionWillGetArchivedNotification(event.getReceiverId(), event.getVersion(), event.getNumberOfDaysTillArchive());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds an ENTITY_WILL_GET_ARCHIVED for one receiver. The day count is passed into the text
     * template, and no person is loaded because the text names only the entity.
     */
    @Override
    @CheckForNull
    public Notification generateEntityVersionWillGetArchivedNotification(PersonId receiverId, EntityVersion entityVersion, int numberOfDaysTillArchive) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        EntityId entityId = entityVersion.getEntityId();
        DBEntity entity = _entityService.getByIdNotNull(entityId);
        TenantId tenantId = entity.getTenantId();
        EntityType entityType = entity.getType();
        CoreApp app = CoreApp.SOCIAL;

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).willGetArchivedText(entityType, entity.getName(), numberOfDaysTillArchive));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).willGetArchivedTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.ENTITY_WILL_GET_ARCHIVED)
            .withReceivers(toReceivers(ImmutableSet.of(receiverId)))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(entityId.asString())
            .build();
    }

    /**
     * Queues a notification telling the version's author that a reviewer released the version.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionReleaseRequestAccepted(EntityVersionReleaseEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateEntityVersionReleaseRequestAcceptedNotification(event.getVersion(), event.getReviewerId());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds a VERSION_RELEASE_REQUEST_ACCEPTED addressed to the version's author, with the text
     * naming the reviewer. The version id is sent as payload, as in the review request.
     */
    @Override
    @CheckForNull
    public Notification generateEntityVersionReleaseRequestAcceptedNotification(EntityVersion entityVersion, PersonId reviewerId) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        EntityId entityId = entityVersion.getEntityId();
        DBEntity dbEntity = _entityService.getByIdNotNull(entityId);
        PersonId authorId = entityVersion.getAuthorId();

        // For example, an author who releases their own version would otherwise be told about
        // their own action. Equal ids return null before any person lookup or translation work.
        if (reviewerId.equals(authorId)) {
            return null;
        }

        TenantId tenantId = dbEntity.getTenantId();
        EntityType entityType = dbEntity.getType();
        CoreApp app = CoreApp.SOCIAL;

        DBPerson reviewer = _personService.getPersonByIdNotNull(reviewerId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).versionReleaseRequestAcceptedText(reviewer.getFullName(), entityType, dbEntity.getName()));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).versionReleaseRequestAcceptedTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.VERSION_RELEASE_REQUEST_ACCEPTED)
            .withReceivers(toReceivers(ImmutableSet.of(authorId)))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(entityId.toString())
            .withPayload(entityVersion.getId().asString())
            .build();
    }

    /**
     * Queues the notification that tells the requester their contact request was accepted.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onContactRequestAccepted(ContactRequestAcceptedEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateContactRequestAcceptedNotification(event.getAcceptorId(), event.getRequesterId());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds a CONTACT_REQUEST_ACCEPTED for the original requester. The tenant is read from the
     * acceptor's authorization context, and the acceptor's profile id is the target.
     */
    @Override
    @CheckForNull
    public Notification generateContactRequestAcceptedNotification(PersonId acceptorId, PersonId requesterId) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(acceptorId).getTenantId();
        CoreApp app = CoreApp.PEOPLE;

        DBPerson acceptor = _personService.getPersonByIdNotNull(acceptorId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(allServerLocalizedMessages, msg -> msg.notificationCenterMessages().contactRequestAcceptedText(acceptor.getFullName()));
        Map<Locale, String> localizedTitle = getTranslations(allServerLocalizedMessages, msg -> msg.notificationCenterMessages().contactRequestAcceptedTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.CONTACT_REQUEST_ACCEPTED)
            .withReceivers(toReceivers(ImmutableSet.of(requesterId)))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(acceptorId.asProfileId().toString())
            .build();
    }

    /**
     * Queues the notification that tells a version's author that a reviewer declined the version.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionDeclined(EntityVersionDeclinedEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateEntityVersionDeclinedNotification(event.getRejectorId(), event.getVersion());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds a VERSION_RELEASE_REQUEST_DECLINED for the author, with the decline message as
     * secondary text and the version id as payload. Unlike the accepted case, there is no
     * comparison between the decliner and the author.
     */
    @Override
    @CheckForNull
    public Notification generateEntityVersionDeclinedNotification(PersonId declinerId, EntityVersion entityVersion) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        PersonId authorId = entityVersion.getAuthorId();
        EntityVersionId versionId = entityVersion.getId();
        EntityId entityId = entityVersion.getEntityId();
        DBEntity dbEntity = _entityService.getByIdNotNull(entityId);

        TenantId tenantId = dbEntity.getTenantId();
        EntityType entityType = dbEntity.getType();
        CoreApp app = CoreApp.SOCIAL;

        DBPerson decliner = _personService.getPersonByIdNotNull(declinerId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).releaseRequestDeclinedText(decliner.getFullName(), entityType, dbEntity.getName()));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).releaseRequestDeclinedTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.VERSION_RELEASE_REQUEST_DECLINED)
            .withReceivers(toReceivers(ImmutableSet.of(authorId)))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withDefaultSecondaryText(entityVersion.getDeclineMessage())
            .withTargetId(entityId.toString())
            .withPayload(versionId.asString())
            .build();
    }

    /**
     * Queues an access request notification. The admins who receive it and the share name come
     * directly from the event.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onDriveShareAccessRequest(DriveShareAccessRequestEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateDriveShareAccessRequestNotification(
                event.getRequestorId(),
                event.getDriveShareId(),
                event.getShareName(),
                event.getAdmins());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds a DRIVE_SHARE_ACCESS_REQUEST under the DRIVE app for every given admin. The tenant
     * comes from the requestor's context, and the share id is the target. The share name is taken
     * as given and not looked up.
     */
    @Override
    @CheckForNull
    public Notification generateDriveShareAccessRequestNotification(PersonId requestorId, DriveShareId driveShareId,
        String driveShareName, Set<PersonId> admins) {

        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(requestorId).getTenantId();
        CoreApp app = CoreApp.DRIVE;

        DBPerson requestor = _personService.getPersonByIdNotNull(requestorId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().driveShareAccessRequestText(requestor.getFullName(), driveShareName));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().driveShareAccessRequestTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.DRIVE_SHARE_ACCESS_REQUEST)
            .withReceivers(toReceivers(admins))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(driveShareId.toString())
            .build();
    }

    /**
     * Queues the notification that tells a new member they were granted access to a drive share.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onDriveShareAccessGrant(DriveShareAccessGrantEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateDriveShareAccessGrantNotification(
                event.getNewMember(),
                event.getExecutor(),
                event.getShareName(),
                event.getDriveShareId());
            dispatchNotification(notification);
        });
    }

    /**
     * Builds a DRIVE_SHARE_ACCESS_GRANT for the new member. The tenant is read from the new
     * member's context, and the text names the person who granted access and the share.
     */
    @Override
    @CheckForNull
    public Notification generateDriveShareAccessGrantNotification(PersonId newMemberId, PersonId executorId, String shareName, DriveShareId shareId) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(newMemberId).getTenantId();
        CoreApp app = CoreApp.DRIVE;

        DBPerson executor = _personService.getPersonByIdNotNull(executorId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().driveShareAccessGrantText(executor.getFullName(), shareName));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().driveShareAccessGrantTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.DRIVE_SHARE_ACCESS_GRANT)
            .withReceivers(toReceivers(ImmutableSet.of(newMemberId)))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(shareId.toString())
            .build();
    }

    /**
     * Builds a REMOVED_FROM_CONVERSATION for the removed persons under the CONVERSATIONS app. No
     * handler in this class calls it, and it does not dispatch, so the caller must send the
     * returned notification. No target id is set.
     */
    @Override
    @CheckForNull
    public Notification generateRemovedFromConversationNotification(PersonId removerId, Set<PersonId> removedPersonIds, String conversationTitle) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(removerId).getTenantId();
        CoreApp app = CoreApp.CONVERSATIONS;

        DBPerson remover = _personService.getPersonByIdNotNull(removerId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().removedFromConversationText(remover.getFullName(), conversationTitle));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().removedFromConversationTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.REMOVED_FROM_CONVERSATION)
            .withReceivers(toReceivers(removedPersonIds))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .build();
    }

    /**
     * Builds a CONVERSATION_DELETED for the affected persons. Like the removal builder, it only
     * returns the notification and sets no target id. The tenant comes from the deleting person's
     * authorization context.
     */
    @Override
    @CheckForNull
    public Notification generateConversationDeletedNotification(
        PersonId deletingPersonId, ImmutableSet<PersonId> affectedPersonIds, String conversationTitle) {

        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(deletingPersonId).getTenantId();
        CoreApp app = CoreApp.CONVERSATIONS;

        DBPerson deletingPerson = _personService.getPersonByIdNotNull(deletingPersonId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().conversationDeletedText(deletingPerson.getFullName(), conversationTitle));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().conversationDeletedTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.CONVERSATION_DELETED)
            .withReceivers(toReceivers(affectedPersonIds))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .build();
    }

    /**
     * Queues a recommendation notification for the single receiver named in the event.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewEntityRecommendation(NewEntityRecommendationEvent event) {
        _notificationThreadPool.execute(() -> {
            Notification notification = generateEntityRecommendationNotification(
                event.getRecommenderId(),
                event.getReceiverId(),
                event.getEntityId(),
                event.getRecommendationMessage());

            dispatchNotification(notification);
        });
    }

    /**
     * Builds a RECOMMENDATION_NOTIFICATION under the entity's tenant. The recommendation message
     * is the secondary text, and the entity id is the target. The recommender is loaded with
     * getPersonById, not the NotNull variant used elsewhere.
     */
    @Override
    @CheckForNull
    public Notification generateEntityRecommendationNotification(PersonId recommenderId, PersonId receiverId, EntityId entityId, String recommendationMessage) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        DBPerson recommender = _personService.getPersonById(recommenderId);
        DBEntity entity = _entityService.getByIdNotNull(entityId);
        TenantId tenantId = entity.getTenantId();
        EntityType entityType = entity.getType();
        CoreApp app = CoreApp.SOCIAL;

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages, msg -> msg.notificationCenterEntityMessages(entityType).recommendationText(recommender.getFullName(), entityType, entity.getName()));
        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages, msg -> msg.notificationCenterEntityMessages(entityType).recommendationTitle());

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.RECOMMENDATION_NOTIFICATION)
            .withReceivers(toReceivers(ImmutableSet.of(receiverId)))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withDefaultSecondaryText(recommendationMessage)
            .withTargetId(entityId.toString())
            .build();
    }

    /**
     * Handles new comments on the pool thread. The author and tenant are resolved once for all
     * branches, and the branch then depends on the type of the commented item.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewCommentEvent(CommentCreatedEvent event) {
        _notificationThreadPool.execute(() -> {
            DBComment comment = event.getComment();
            ItemId parentId = comment.getParentId();
            CommentId commentId = comment.getId();
            PersonId authorId = comment.getAuthorId();
            DBPerson author = _personService.getPersonByIdNotNull(authorId);
            TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(authorId).getTenantId();

            // Drive document comments produce one subscriber notification, and the builder loads
            // the document itself. Workstream comments produce a subscriber notification and a
            // mention notification. Any other parent type is only logged.
            if (parentId.getType() == ItemType.DRIVE_DOCUMENT) {
                dispatchNotification(createNewCommentOnDriveDocumentNotification(tenantId, author, parentId, commentId));
            } else if (parentId.getType() == ItemType.WORKSTREAM_MESSAGE) {
                // The workstream item is loaded here, not in the builders, so one lookup feeds
                // both notifications, and a missing item stops both. The cast relies on the type
                // check above.
                WorkstreamItem item = (WorkstreamItem) _itemService.getById(parentId);
                if (item == null) {
                    LOG.warn("Invalid parent id {} for comment {}. Can't send notifications for new comment with incorrect parent id.", parentId, commentId);
                    return;
                }
                // The two notifications are independent, and either may be null and skipped.
                // Neither receiver set is subtracted from the other, so a subscriber who is also
                // mentioned receives both.
                dispatchNotification(createNewCommentOnEntityNotification(tenantId, author, item, commentId));
                dispatchNotification(createMentionedInWorkstreamCommentNotification(tenantId, author, item, commentId, event.getMentionedPersons()));
            } else {
                LOG.warn("Unknown item type {}. Can't send new comment notification for unknown item type", parentId.getType());
            }
        });
    }

    /**
     * Builds a COMMENT_ON_DRIVE_SUBSCRIPTION for the document's direct subscribers. It returns
     * null when the document is gone or has no other subscriber.
     */
    @CheckForNull
    private Notification createNewCommentOnDriveDocumentNotification(TenantId tenantId, DBPerson author, ItemId parentId,
        CommentId commentId) {

        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        CoreApp app = CoreApp.DRIVE;

        // The document is loaded again from the parent id. The cast depends on the caller having
        // checked that the type is DRIVE_DOCUMENT.
        DriveDocumentItem item = (DriveDocumentItem) _itemService.getById(parentId);
        if (item == null) {
            LOG.warn("Invalid parent id {} for comment {}. Can't send new comment on drive document notification with incorrect parent id.", parentId, commentId);
            return null;
        }
        // false limits receivers to subscribers of the document itself, and the comment author is
        // excluded so they are not told about their own comment.
        ImmutableSet<PersonId> allRecipients = getSubscribers(parentId, false, author.getId());

        // Returning before the translation step avoids i18n lookups for a notification that would
        // have no receivers.
        if (allRecipients.isEmpty()) {
            return null;
        }

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().newCommentOnSubscribedDocumentText(author.getFullName(), item.getName()));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterMessages().newCommentOnSubscribedDocumentTitle(item.getName()));

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.COMMENT_ON_DRIVE_SUBSCRIPTION)
            .withReceivers(toReceivers(allRecipients))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(parentId.asString())
            .build();
    }

    /**
     * Takes the posting's "text" attribute and keeps at most TITLE_SUBSTITUTION_LENGTH characters.
     * For example, a 250-character text becomes its first 100 characters, while a text of exactly
     * 100 is returned unchanged because the test is >. The assert runs only when assertions are
     * enabled; otherwise a null text throws at length().
     */
    @Nonnull
    private String getMicroblogTitle(DBWorkstreamMessage message) {
        String text = message.getAttribute("text");
        assert text != null;
        if (text.length() > TITLE_SUBSTITUTION_LENGTH) {
            return text.substring(0, TITLE_SUBSTITUTION_LENGTH);
        } else {
            return text;
        }
    }

    /**
     * Builds a COMMENT_ON_ENTITY_SUBSCRIPTION for the direct subscribers of the workstream item,
     * excluding the comment author. The text quotes the entity and the posting's shortened text.
     */
    @CheckForNull
    private Notification createNewCommentOnEntityNotification(TenantId tenantId, DBPerson author, WorkstreamItem item, CommentId commentId) {

        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        ImmutableSet<PersonId> allRecipients = getSubscribers(item.getId(), false, author.getId());

        if (allRecipients.isEmpty()) {
            return null;
        }

        DBWorkstreamMessage message = item.getMessage();
        ItemId originId = message.getOriginItemId();
        // Only postings whose origin is an entity can be described, and the EntityId cast on the
        // next line relies on this check. Other origins are logged and produce no notification.
        if (originId.getType() != ItemType.ENTITY) {
            LOG.warn("Invalid parent type {} for workstream item {}. Can't send new comment on entity notification with incorrect parent type.", originId.getType(), commentId);
            return null;
        }
        DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
        EntityType entityType = entity.getType();
        CoreApp app = CoreApp.SOCIAL;

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        // getMicroblogTitle runs inside each lambda, so the shortened text is computed again for
        // every locale and for the title as well.
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                .newCommentOnSubscribedWorkstreamText(author.getFullName(), entityType, entity.getName(), getMicroblogTitle(message)));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                .newCommentOnSubscribedWorkstreamTitle(entity.getName(), getMicroblogTitle(message)));

        // The payload is the SOCIAL app's simple name, and the target is the workstream item id.
        // The mention and posting builders below use the same pair.
        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.COMMENT_ON_ENTITY_SUBSCRIPTION)
            .withReceivers(toReceivers(allRecipients))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(item.getId().asString())
            .withPayload(app.getSimpleName())
            .build();
    }

    /**
     * Builds a COMMENT_ON_WORKSTREAM_WITH_MENTION for exactly the given mentioned persons, without
     * checking subscriptions or leaving out the actor. It returns null for an empty set or a
     * non-entity origin. The clock is read before the empty check. Both comment handlers call it.
     */
    @Override
    public Notification createMentionedInWorkstreamCommentNotification(TenantId tenantId, DBPerson actor,
        WorkstreamItem item, CommentId commentId, ImmutableSet<PersonId> addedMentionedPersons) {

        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        if (addedMentionedPersons.isEmpty()) {
            return null;
        }
        DBWorkstreamMessage message = item.getMessage();
        ItemId originId = message.getOriginItemId();
        if (originId.getType() != ItemType.ENTITY) {
            LOG.warn("Invalid parent type {} for workstream item {}. Can't send new comment on entity notification with incorrect parent type.", originId.getType(), commentId);
            return null;
        }
        DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
        EntityType entityType = entity.getType();
        CoreApp app = CoreApp.SOCIAL;

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                .mentionedInCommentOfWorkstreamText(actor.getFullName(), entityType, entity.getName(), getMicroblogTitle(message)));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                .mentionedInCommentOfWorkstreamTitle(entity.getName(), getMicroblogTitle(message)));

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.COMMENT_ON_WORKSTREAM_WITH_MENTION)
            .withReceivers(toReceivers(addedMentionedPersons))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(item.getId().asString())
            .withPayload(app.getSimpleName())
            .build();
    }

    /**
     * Builds a POSTING_WITH_MENTION for the given persons from a workstream item. It returns null
     * for an empty set or a non-entity origin. No handler in this class calls it, because the
     * posting handlers use createMentionedInPostingNotification instead.
     */
    @Override
    public Notification createMentionedInMicroblogPostNotification(TenantId tenantId, DBPerson actor,
        WorkstreamItem item, ImmutableSet<PersonId> addedMentionedPersons) {

        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
        if (addedMentionedPersons.isEmpty()) {
            return null;
        }
        DBWorkstreamMessage message = item.getMessage();
        ItemId originId = message.getOriginItemId();
        if (originId.getType() != ItemType.ENTITY) {
            LOG.warn("Invalid parent type {} for workstream item {}. Can't send mentioned in posting notification with incorrect parent type.",
                originId.getType(), item.getId());
            return null;
        }
        DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
        EntityType entityType = entity.getType();
        CoreApp app = CoreApp.SOCIAL;

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                .mentionedInCommentOfWorkstreamText(actor.getFullName(), entityType, entity.getName(), getMicroblogTitle(message)));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entityType)
                .mentionedInCommentOfWorkstreamTitle(entity.getName(), getMicroblogTitle(message)));

        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.POSTING_WITH_MENTION)
            .withReceivers(toReceivers(addedMentionedPersons))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(item.getId().asString())
            .withPayload(app.getSimpleName())
            .build();
    }

    /**
     * On comment edits, only the newly added mentions are notified, and the actor is the comment's
     * editor. Parents other than workstream messages are ignored without a log entry, unlike the
     * creation handler.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onCommentUpdatedEvent(CommentUpdatedEvent event) {
        _notificationThreadPool.execute(() -> {
            DBComment comment = event.getComment();
            ItemId parentId = comment.getParentId();
            CommentId commentId = comment.getId();
            PersonId editorId = comment.getEditorId();
            DBPerson editor = _personService.getPersonByIdNotNull(editorId);
            TenantId tenantId = _authorizationContextProvider.getAuthorizationContextForUser(editorId).getTenantId();

            if (parentId.getType() == ItemType.WORKSTREAM_MESSAGE) {
                WorkstreamItem item = (WorkstreamItem) _itemService.getById(parentId);
                if (item == null) {
                    LOG.warn("Invalid parent id {} for comment {}. Can't send notifications for edited comment with incorrect parent id.", parentId, commentId);
                    return;
                }
                dispatchNotification(createMentionedInWorkstreamCommentNotification(tenantId, editor, item, commentId, event.getAddedMentionedPersons()));
            }
        });
    }

    /**
     * Creates a new person-independent authorization context on every call and copies the varargs
     * exclusions into an ImmutableSet. ImmutableSet.copyOf throws NullPointerException if an
     * excluded id is null.
     */
    @Nonnull
    private ImmutableSet<PersonId> getSubscribers(ItemId itemId, boolean includeInheritedSubscribers, PersonId... excludedPersonIds) {
        PersonIndependentAuthorizationContext authCtx = _authorizationContextProvider.getPersonIndependentAuthorizationContext();
        return getSubscribers(authCtx, itemId, includeInheritedSubscribers, ImmutableSet.copyOf(excludedPersonIds));
    }

    /**
     * With includeInheritedSubscribers false, an entry is kept only when its value's id equals
     * itemId, so subscriptions recorded under other ids are dropped. For example, person p listed
     * under both the item and its entity survives only through the item entry. The set removes
     * persons who appear in several entries.
     */
    @Nonnull
    private ImmutableSet<PersonId> getSubscribers(PersonIndependentAuthorizationContext authCtx, ItemId itemId, boolean includeInheritedSubscribers, ImmutableSet<PersonId> excludedPersonIds) {
        return _likeService
            .getAllowedInheritedMailSubscribers(authCtx, itemId, excludedPersonIds)
            .entries()
            .stream()
            .filter(entry -> includeInheritedSubscribers || entry.getValue().getId().equals(itemId))
            .map(Map.Entry::getKey)
            .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Collects subscribers of every entity the child links to and keeps only those allowed
     * allowedAction on the child itself. Excluded persons are left out before the permission
     * check.
     */
    @Nonnull
    private ImmutableSet<PersonId> getParentEntitiesSubscriberWithAllowedAction(DBEntity childEntity, Action allowedAction, PersonId... excludedPersonIds) {

        PersonIndependentAuthorizationContext authCtx = _authorizationContextProvider.getPersonIndependentAuthorizationContext();
        ImmutableSet<PersonId> excludedPersonIdsSet = ImmutableSet.copyOf(excludedPersonIds);

        ImmutableSet.Builder<PersonId> parentEntitiesSubscribersBuilder = ImmutableSet.builder();
        // One authorization context and one exclusion set are shared across all linked entities.
        // The builder removes persons who subscribe to several of them.
        for (DBEntityLink entityLink : childEntity.getLinkedEntities()) {
            EntityId parentId = entityLink.getLinkedEntityId();
            parentEntitiesSubscribersBuilder.addAll(getSubscribers(authCtx, parentId, false, excludedPersonIdsSet));
        }
        // groupByAllowed splits the collected persons by permission on the child, and get(true)
        // keeps the allowed group. For example, with parents A {p1, p2} and B {p2, p3}, where p3
        // cannot read the child, the result is {p1, p2}.
        return authCtx.groupByAllowed(childEntity.getId(), allowedAction, parentEntitiesSubscribersBuilder.build()).get(true);
    }

    /**
     * Handles a newly published posting on the pool thread. It loads the posting and its author,
     * requires an entity origin, and then builds the subscriber notification and the mention
     * notification.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onNewMicroblogPostingPublished(MicroblogPostingPublishedEvent event) {
        _notificationThreadPool.execute(() -> {
            WorkstreamMessageId messageId = event.getWorkstreamMessageId();
            WorkstreamItem item = (WorkstreamItem) _itemService.getById(messageId);
            if (item == null) {
                LOG.warn("Invalid workstream message id {}. Can't send new microblog posting notification with incorrect workstream message id.", messageId);
                return;
            }

            // The actor is the message's own author, converted to a person id, and not any person
            // taken from the event.
            PersonId authorId = item.getMessage().getAuthorId().asPersonId();
            DBPerson author = _personService.getPersonByIdNotNull(authorId);
            DBWorkstreamMessage message = item.getMessage();
            ItemId originId = message.getOriginItemId();
            // Postings whose origin is not an entity stop here, before the EntityId cast and
            // before either notification is built.
            if (originId.getType() != ItemType.ENTITY) {
                LOG.warn("Invalid parent type {} for workstream item {}. Can't send new microblog posting notification with incorrect parent type.", originId.getType(), messageId);
                return;
            }
            DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
            TenantId tenantId = entity.getTenantId();
            CoreApp app = CoreApp.SOCIAL;

            // Message bundles are fetched once and passed to both builders, so the two
            // notifications share one i18n lookup.
            Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

            Notification newPostingNotification = createNewPostingOnSubscribedEntityNotification(messageId, author, tenantId, message, entity, app, allServerLocalizedMessages);
            Notification mentionedInPostingNotification = createMentionedInPostingNotification(
                item, author, tenantId, message, entity, app, event.getMentionedPersons(), allServerLocalizedMessages);

            // Both notifications are built before either is sent, and the subscriber notification
            // is dispatched first. A null from either builder is skipped by dispatchNotification.
            dispatchNotification(newPostingNotification);
            dispatchNotification(mentionedInPostingNotification);
        });
    }

    /**
     * Handles edits to a posting. Only persons newly mentioned by the edit are notified, and the
     * editor from the event is named as the actor.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onMicroblogPostingUpdated(MicroblogPostingUpdatedEvent event) {
        // This check runs on the bus thread, so edits that add no mentions never queue a task or
        // do any lookups.
        if (event.getAddedMentionedPersons().isEmpty()) {
            return;
        }
        _notificationThreadPool.execute(() -> {
            WorkstreamMessageId messageId = event.getWorkstreamMessageId();
            WorkstreamItem item = (WorkstreamItem) _itemService.getById(messageId);
            if (item == null) {
                LOG.warn("Invalid workstream message id {}. Can't send updated microblog posting notification with incorrect workstream message id.", messageId);
                return;
            }

            PersonId editorId = event.getEditorPersonId();
            DBWorkstreamMessage message = item.getMessage();
            ItemId originId = message.getOriginItemId();
            if (originId.getType() != ItemType.ENTITY) {
                LOG.warn("Invalid parent type {} for workstream item {}. Can't send updated microblog posting notification with incorrect parent type.", originId.getType(), messageId);
                return;
            }
            DBEntity entity = _entityService.getByIdNotNull((EntityId) originId);
            TenantId tenantId = entity.getTenantId();
            CoreApp app = CoreApp.SOCIAL;

            Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
            // The editor is loaded here and named as actor, so the text credits the person who
            // added the mention, not the original author.
            Notification mentionedInPostingNotification = createMentionedInPostingNotification(
                item, _personService.getPersonByIdNotNull(editorId), tenantId, message, entity, app, event.getAddedMentionedPersons(), allServerLocalizedMessages);
            dispatchNotification(mentionedInPostingNotification);
        });
    }

    /**
     * Builds a POSTING_WITH_MENTION for the given persons, using the caller's bundles, entity and
     * tenant. It returns null when the set is empty. No subscription or self-mention filter is
     * applied.
     */
    @CheckForNull
    private Notification createMentionedInPostingNotification(
        WorkstreamItem item, DBPerson actor, TenantId tenantId, DBWorkstreamMessage message,
        DBEntity entity, CoreApp app, ImmutableSet<PersonId> addedMentionedPersons,
        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages) {

        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        if (addedMentionedPersons.isEmpty()) {
            return null;
        }

        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entity.getType())
                .mentionedInPostingText(actor.getFullName(), entity.getType(), entity.getName(), getMicroblogTitle(message)));

        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entity.getType())
                .mentionedInPostingTitle(entity.getName(), getMicroblogTitle(message)));

        Notification mentionedInPostingNotification = Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.POSTING_WITH_MENTION)
            .withReceivers(toReceivers(addedMentionedPersons))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(item.getId().asString())
            .withPayload(app.getSimpleName())
            .build();
        return mentionedInPostingNotification;
    }

    /**
     * Builds a POSTING_ON_SUBSCRIPTION, using the caller's bundles and entity. It returns null
     * when nobody but the author is subscribed.
     */
    @CheckForNull
    private Notification createNewPostingOnSubscribedEntityNotification(WorkstreamMessageId messageId,
        DBPerson author, TenantId tenantId, DBWorkstreamMessage message,
        DBEntity entity, CoreApp app, Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages) {

        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        // true turns off the id filter in getSubscribers, so every entry the like service returns
        // for the posting is kept, unlike the comment builders, which keep only direct ones. The
        // author is still excluded.
        ImmutableSet<PersonId> allRecipients = getSubscribers(messageId, true, author.getId());

        if (allRecipients.isEmpty()) {
            return null;
        }

        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entity.getType())
                .newPostingOnSubscribedEntityText(author.getFullName(), entity.getType(), entity.getName(), getMicroblogTitle(message)));
        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            i18nMsg -> i18nMsg.notificationCenterEntityMessages(entity.getType())
                .newPostingOnSubscribedEntityTitle(entity.getName(), getMicroblogTitle(message)));
        return Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.POSTING_ON_SUBSCRIPTION)
            .withReceivers(toReceivers(allRecipients))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withTargetId(messageId.asString())
            .withPayload(app.getSimpleName())
            .build();
    }

    /**
     * Both dispatch steps run in order in one task. An exception thrown by the first skips the
     * second for this event.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionPublished(EntityVersionPublishedEvent e) {
        _notificationThreadPool.execute(() -> {
            dispatchNewVersionPublishedOnSubscriptionNotification(e);
            dispatchNewEntityPublishedOnParentSubscriptionNotification(e);
        });
    }

    /**
     * Notifies the entity's direct subscribers about a newly published major version. The author
     * is excluded, and the change message is the secondary text.
     */
    @VisibleForTesting
    void dispatchNewVersionPublishedOnSubscriptionNotification(EntityVersionPublishedEvent e) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        EntityVersion entityVersion = e.getVersion();

        // Minor versions return here, so only MAJOR publications reach subscribers.
        if (!EntityVersionType.MAJOR.equals(entityVersion.getVersionType())) {
            return;
        }

        EntityId entityId = entityVersion.getEntityId();
        DBEntity dbEntity = _entityService.getByIdNotNull(entityId);

        PersonId authorId = entityVersion.getAuthorId();
        // The empty check runs before the author lookup and translation, so an entity without
        // other subscribers costs one subscriber query.
        ImmutableSet<PersonId> allRecipients = getSubscribers(entityId, false, authorId);
        if (allRecipients.isEmpty()) {
            return;
        }

        TenantId tenantId = dbEntity.getTenantId();
        EntityType entityType = dbEntity.getType();
        CoreApp app = CoreApp.SOCIAL;

        DBPerson author = _personService.getPersonByIdNotNull(authorId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).newSubscribedEntityVersionPublishedText(author.getFullName(), entityVersion.getVersionString(), entityType, dbEntity.getName()));
        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).newSubscribedEntityVersionPublishedTitle());

        Notification notification = Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText), NotificationType.NEW_VERSION_PUBLISHED_ON_SUBSCRIPTION)
            .withReceivers(toReceivers(allRecipients))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withDefaultSecondaryText(entityVersion.getChangeMessage())
            .withTargetId(entityId.toString())
            .build();

        dispatchNotification(notification);
    }

    /**
     * Notifies subscribers of linked entities when an entity is published for the first time,
     * provided they may read its details.
     */
    @VisibleForTesting
    void dispatchNewEntityPublishedOnParentSubscriptionNotification(EntityVersionPublishedEvent e) {
        Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

        EntityVersion entityVersion = e.getVersion();

        // Only the exact version string "1.0.0" of a MAJOR version passes. For example, "2.0.0" or
        // a minor "1.0.1" returns at once, so this fires once per entity's first publication.
        if (!EntityVersionType.MAJOR.equals(entityVersion.getVersionType()) || !"1.0.0".equals(entityVersion.getVersionString())) {
            return;
        }

        PersonId authorId = entityVersion.getAuthorId();
        EntityId entityId = entityVersion.getEntityId();
        DBEntity entity = _entityService.getByIdNotNull(entityId);
        TenantId tenantId = entity.getTenantId();

        // Receivers are subscribers of the entities this one links to, filtered to those holding
        // ENTITY_READ_DETAILS on the new entity, without the author.
        ImmutableSet<PersonId> allRecipients = getParentEntitiesSubscriberWithAllowedAction(entity, StaticEntityAction.ENTITY_READ_DETAILS, authorId);
        if (allRecipients.isEmpty()) {
            return;
        }
        EntityType entityType = entity.getType();
        CoreApp app = CoreApp.SOCIAL;

        DBPerson author = _personService.getPersonByIdNotNull(authorId);

        Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
        Map<Locale, String> localizedText = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).newEntityPublishedOnParentSubscriptionText(author.getFullName(), entityVersion.getVersionString(), entityType, entity.getName()));
        Map<Locale, String> localizedTitle = getTranslations(
            allServerLocalizedMessages,
            msg -> msg.notificationCenterEntityMessages(entityType).newEntityPublishedOnParentSubscriptionTitle(entity.getName()));

        Notification notification = Notification.builder(tenantId.getId(), app.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText),
            NotificationType.NEW_ENTITY_PUBLISHED_ON_PARENT_SUBSCRIPTION)
            .withReceivers(toReceivers(allRecipients))
            .withTimestamp(eventReceivedAt)
            .withLocalizedText(localizedText)
            .withLocalizedTitle(localizedTitle)
            .withDefaultSecondaryText(entityVersion.getChangeMessage())
            .withTargetId(entityId.toString())
            .build();
        dispatchNotification(notification);
    }

    /**
     * Tells the tenant's managers about a new registration on the pool thread. The tenant id comes
     * from the event, not from an entity or an authorization context.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onPersonRegistered(PersonRegisteredEvent e) {
        _notificationThreadPool.execute(() -> {
            Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());

            // The registered person is loaded and both translation maps are built before the
            // recipient check, so that work is done even when there are no managers.
            DBPerson registeredPerson = _personService.getPersonByIdNotNull(e.getProfileId().asPersonId());

            Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();
            Map<Locale, String> localizedText = getTranslations(
                allServerLocalizedMessages,
                msg -> msg.notificationCenterMessages().personRegisteredText(registeredPerson.getFullName()));
            Map<Locale, String> localizedTitle = getTranslations(
                allServerLocalizedMessages,
                msg -> msg.notificationCenterMessages().personRegisteredTitle());

            // Receivers are TenantManagerId strings, not profile ids from toReceivers. An empty
            // Optional becomes an empty set, which ends the task at the next check.
            Set<String> recipients = _adminInternalConnector.getTenantManagers(e.getTenantId())
                .orElse(Collections.emptySet())
                .stream()
                .map(TenantManagerId::toString)
                .collect(Collectors.toSet());

            if (recipients.isEmpty()) {
                return;
            }

            // The app is PEOPLE, and the target is the profile id's toString form, unlike builders
            // that use asProfileId().asString().
            Notification notification = Notification.builder(e.getTenantId().getId(), CoreApp.PEOPLE.getAppId().getId(), getDefaultTranslation(localizedTitle), getDefaultTranslation(localizedText),
                NotificationType.PERSON_REGISTERED)
                .withReceivers(recipients)
                .withTimestamp(eventReceivedAt)
                .withLocalizedText(localizedText)
                .withLocalizedTitle(localizedTitle)
                .withTargetId(e.getProfileId().toString())
                .build();

            dispatchNotification(notification);
        });
    }

    /**
     * Single exit to the producer. A null notification is ignored, which is how the builders
     * report that nothing is to be sent.
     */
    private void dispatchNotification(@Nullable Notification notification) {
        if (notification == null) {
            return;
        }
        try {
            // Only AssertionError, the producer's signal for a malformed notification, is caught
            // and logged. Any other exception propagates out of the pool task.
            _notificationProducer.dispatchNotification(notification);
        } catch (AssertionError e) {
            LOG.warn("Malformed notification '{}'. Notification couldn't be dispatched.", notification);
        }
    }

    /**
     * Runs when the container destroys the bean. It stops the shared pool and gives pending
     * notification tasks a bounded time to finish.
     */
    @PreDestroy
    public void onShutdown() {
        // The pool accepts no new tasks after this, so handlers called later cannot queue work,
        // and the pool may reject their tasks.
        _notificationThreadPool.shutdown();
        try {
            // Waits up to THREADPOOL_SHUTDOWN_TIMEOUT_SECONDS for tasks to end, then interrupts
            // the rest. Tasks that were still queued are not run.
            if (!_notificationThreadPool.awaitTermination(THREADPOOL_SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                _notificationThreadPool.shutdownNow();
            }
        } catch (InterruptedException e) {
            // If shutdown itself is interrupted, running tasks are interrupted at once instead of
            // being waited for.
            _notificationThreadPool.shutdownNow();
        }
    }
}
