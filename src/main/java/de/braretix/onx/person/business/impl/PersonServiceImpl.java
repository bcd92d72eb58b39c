/*
 * Implements the person service: looking up persons and profile items, saving persons through
 * command objects after validation, activating, blocking and deleting accounts, and handling
 * e-mail change codes and notification settings. Writes go to PersonReadWriteDataService or
 * PersonDAO, after which handlePersonUpdate stamps the modify date and posts PersonUpdatedEvent on
 * the shared JCEventBus, and feedProfileChanged posts the old and new person data. Lifecycle
 * changes are reported through a ServerEventCollector: immediate collectors fire at once, while
 * deletion collects its events first and fires them only when the returned callback's afterCommit
 * runs. Profile components are built from the configuration file plus stored component rows, and
 * missing rows are created during the read. Tenant membership is mirrored as tenant-to-profile
 * role replacements on the role producer, and @Subscribe handlers react to login, comment, image
 * and deletion events.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;
import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.calendar.business.CalendarFeedWriteDataService;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.business.configfile.parser.ConfComponentType;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.ProfileModuleService;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.business.events.EntityParticipantCountDecreasedEvent;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonAuthenticatedEvent;
import de.braretix.onx.events.PersonBlockedStatusChangedEvent;
import de.braretix.onx.events.PersonDeactivatedEvent;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.events.PersonModifyDateChangedEvent;
import de.braretix.onx.events.PersonUpdatedEvent;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.MailServiceOld;
import de.braretix.onx.mail.business.freemarker.MailServiceImpl;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonBackupService;
import de.braretix.onx.person.business.PersonCommand;
import de.braretix.onx.person.business.PersonCommandVisitor;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.person.business.attributes.i18n.Translations;
import de.braretix.onx.person.business.events.NewContactEvent;
import de.braretix.onx.person.business.events.PersonDataChangedEventByUser;
import de.braretix.onx.person.business.events.PersonNameChangedEvent;
import de.braretix.onx.person.business.events.RemoveContactEvent;
import de.braretix.onx.person.business.model.ProfileAllowedComponent;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.NameSettingsBean;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.ProfileComponentInfo;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.onx.scim.business.ScimPersonService;
import de.braretix.onx.searchnew.integration.persistence.SearchFilterDAO;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;
import de.braretix.onx.util.server.JucoSecurityException;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.permission.client.kafka.SingleRoleAssignmentProducer;
import de.braretix.permission.client.kafka.WaitForOffsets;
import de.braretix.permission.client.model.Role;

import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAmount;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.Pair;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/** Service to deal with persons */
@Service
public class PersonServiceImpl
    implements ServerEventHandler, PersonService, ScimPersonService {

  /**
   * Validity window for an e-mail change code; activateNewMail rejects a code once the current
   * clock time is past its embedded request time plus this, so a code issued at 10:00 is accepted
   * until 10:00 the next day.
   */
  public static final Duration CHANGE_EMAIL_REQUEST_LIFETIME = Duration.ofDays(1);
  private static final Logger LOG = LoggerFactory.getLogger(PersonServiceImpl.class);
  private static final String DELETED_USER_FIRSTNAME = "Deleted";
  private static final String DELETED_USER_LASTNAME = "User";
  /**
   * Actor id passed to the deletion service for deletions not started by a user: bulk clean-ups
   * and dependent deletions.
   */
  private static final PersonId DELETED_PERSON_ID = new PersonId(-1);
  /**
   * Actor id passed to the deletion service when a deletion comes through the SCIM interface.
   */
  private static final PersonId SCIM_PERSON_ID = new PersonId(-2);
  /**
   * Exact length, in characters, of an encoded e-mail change code; activateNewMail rejects any
   * other length before it decodes anything.
   */
  private static final int UPDATE_EMAIL_CODE_LENGTH = 48;
  /**
   * Number of persons handed to each callback while republishing tenant roles in
   * republishAllPersonTenants.
   */
  private static final int CHUNK_SIZE = 100;

  @Autowired private Settings _settings;

  @Autowired private ProfileModuleService _moduleService;

  @Autowired private ConfigFileService _configFileService;

  @Autowired private TransactionHelper _transactionHelper;

  @Autowired private ItemService _itemService;

  @Autowired private StorageServerHelper _storageServerHelper;

  @Autowired private LanguageService _languageService;

  @Autowired private MailServiceOld _mailServiceOld;

  @Autowired private MailService _mailService;

  @Autowired private ProfileConfigService _profileConfig;

  @Autowired private DeletionService _deletionService;

  @Autowired private EntityMemberService _entityMemberService;

  @Autowired private PersonBackupService _personBackupService;

  @Autowired private SearchFilterDAO _searchFilterDAO;

  @Autowired private VerificationCodeService _verificationCodeService;

  @Autowired private FriendsService _friendsService;

  @Autowired private CalendarFeedWriteDataService _calendarFeedWriteDataService;

  @Autowired private PersonSettingService _personSettingService;

  @Autowired private MobileLogoutService _mobileLogoutService;

  @Autowired private ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

  /**
   * Field-injected but not final, because setPersonValidator can replace it for tests.
   */
  @Autowired private PersonValidator _personValidator;

  private final PersonDAO _personDAO;
  private final SingleRoleAssignmentProducer _roleProducer;
  private final PersonReadWriteDataService _personReadWriteDataService;
  private final SecretService _secretService;
  private final PersonRoleService _personRoleService;

  private final I18nService _i18nService;
  private final PasswordEncoder _passwordEncoder;
  private final JCEventBus _eventBus;
  /**
   * Time source for the "now" values computed in this class, including modify dates, e-mail code
   * expiry and the inactivity cut-off for bulk deletion.
   */
  private final Clock _clock;

  /**
   * Receives the final collaborators; the remaining dependencies are field-injected by Spring
   * after construction, so they must not be used here.
   */
  @Autowired
  @ParametersAreNonnullByDefault
  public PersonServiceImpl(
      final PersonDAO personDAO,
      final SingleRoleAssignmentProducer roleProducer,
      final PersonReadWriteDataService personReadWriteDataService,
      final SecretService secretService,
      final PersonRoleService personRoleService,
      final I18nService i18nService,
      final PasswordEncoder passwordEncoder,
      final JCEventBus eventBus,
      final Clock clock) {
    _personDAO = personDAO;
    _roleProducer = roleProducer;
    _personReadWriteDataService = personReadWriteDataService;
    _secretService = secretService;
    _personRoleService = personRoleService;
    _i18nService = i18nService;
    _passwordEncoder = passwordEncoder;
    _eventBus = eventBus;
    _clock = clock;
  }

  /**
   * return current Date from time provider
   */
  @Deprecated
  @Nonnull
  private Date getNowAsUtilDate() {
    // Converts the clock's current instant into a java.util.Date for the data-service calls that
    // still take that type.
    return Date.from(Instant.now(_clock));
  }

  /**
   * return current time with milliseconds from time provider
   */
  @Deprecated
  @Nonnull
  private DateTime getNowAsJodaTime() {
    return new DateTime(Instant.now(_clock).toEpochMilli());
  }

  /**
   * Stamps the person's modify date before posting PersonUpdatedEvent, so listeners reading the
   * person after the event see the new date; callers use it only after a content change, not for
   * pure status changes such as deactivation.
   */
  private void handlePersonUpdate(@Nonnull final PersonId personId) {
    _personReadWriteDataService.updatePersonModifyDate(personId, getNowAsUtilDate());
    // publish events when with the person data could have changed: this is e.g. not done in
    // notifyPersonDeactivated since no content has changed
    _eventBus.post(new PersonUpdatedEvent(personId));
  }

  /**
   * Adds the activation event and then one NewContactEvent per friend, so friends see the person
   * again; the collector decides whether the events fire now or later.
   */
  @Override
  public void notifyPersonActivated(
      final PersonId personId, final ServerEventCollector eventCollector) {
    eventCollector.add(new PersonActivatedEvent(personId));
    final boolean aboutToDelete = false;
    notifyContactsChanged(personId, aboutToDelete, eventCollector);
  }

  /**
   * Mirrors activation with removal events for each friend, then logs the person out of mobile
   * devices right away rather than through the collector.
   */
  @Override
  public void notifyPersonDeactivated(
      final PersonId personId, final ServerEventCollector eventCollector) {
    eventCollector.add(new PersonDeactivatedEvent(personId));
    final boolean aboutToDelete = true;
    notifyContactsChanged(personId, aboutToDelete, eventCollector);
    _mobileLogoutService.logoutFromMobileDevices(personId);
  }

  /**
   * Always records the blocked-status change; only when blocking does it send the report mail and
   * end mobile sessions, while unblocking just records the event.
   */
  @Override
  public void notifyPersonBlocked(
      final PersonId personId, final boolean blocked, final ServerEventCollector eventCollector) {
    eventCollector.add(new PersonBlockedStatusChangedEvent(personId, blocked));
    if (blocked) {
      _mailServiceOld.sendReportBlockedUserMail(personId);
      _mobileLogoutService.logoutFromMobileDevices(personId);
    }
  }

  /**
   * Gathers every event a deletion implies, reading the person and its memberships while they
   * still exist; deletePersonInternal calls it before the data is overwritten.
   */
  @Override
  public void notifyPersonDeleted(
      final PersonId personId, final ServerEventCollector eventCollector) {
    // The tenant id is captured here because markPersonAsDeleted later replaces the record with a
    // tenantless placeholder; onPersonDeleted needs this value to remove the tenant role.
    final DBPerson personToDelete = getPersonById(personId);
    final PersonDeletedEvent deletedEvent =
        new PersonDeletedEvent(personId, personToDelete.getTenantId());
    eventCollector.add(deletedEvent);

    final List<EntityMemberWithEntityType> memberships =
        _entityMemberService.getEntityMembershipsByPersonId(personId);

    // For each membership, reports the person's roles moving from their current set to nothing,
    // and additionally reports the loss of admin rights when the person was admin or co-admin.
    for (EntityMember member : memberships) {
      final ImmutableSetMultimap.Builder<PersonId, EntityMemberRole> oldRoles =
          ImmutableSetMultimap.builder();
      oldRoles.putAll(member.getPersonId(), member.getRoles());

      eventCollector.add(
          new EntityMembershipChangedEvent(
              member.getEntityId(), ImmutableSetMultimap.of(), oldRoles.build(), true));

      if (EntityMemberUtil.isAdminOrCoAdmin(member)) {
        eventCollector.add(
            new EntityAdminChangedEvent(
                member.getEntityId(), member.getPersonId(), EntityMemberRoles.EMPTY, member.getRoles()));
      }
    }

    // Memberships collapse to a set of distinct entities, so a person in the same entity twice
    // still yields one entry in the single participant-count event.
    final ImmutableSet<EntityId> entities =
        memberships
            .stream()
            .map(EntityMember.GET_ENTITY_ID)
            .collect(ImmutableSet.toImmutableSet());

    eventCollector.add(new EntityParticipantCountDecreasedEvent(entities));

    final boolean aboutToDelete = true;
    notifyContactsChanged(personId, aboutToDelete, eventCollector);
  }

  /**
   * Publishes a role replacement that links the tenant role to the person's profile role; the
   * returned offsets let callers wait until the permission side has applied it.
   */
  @Override
  public WaitForOffsets publishTenantMembership(
      final PersonId personId, final @Nonnull TenantId tenantId) {
    return _roleProducer.addRoleReplacement(
        Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId()));
  }

  /**
   * Removes the tenant-to-profile role replacement that publishTenantMembership added, using the
   * tenant captured in the deletion event.
   */
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void onPersonDeleted(@Nonnull final PersonDeletedEvent event) {
    final PersonId personId = event.getPersonId();
    final TenantId tenantId = event.getTenantId();
    // Persons without a tenant never received a tenant role replacement, so there is nothing to
    // remove.
    if (tenantId != null) {
      _roleProducer.deleteRoleReplacement(
          Role.tenantRole(tenantId.getId()), Role.profileRole(personId.getId()));
    }
  }

  /**
   * Asks the role producer to republish all tenant roles, supplying a callback that walks every
   * person in chunks of CHUNK_SIZE and re-adds the replacement for each eligible person.
   */
  @Override
  public void republishAllPersonTenants() {
    _roleProducer.republish(
        Role::isTenantRole,
        () ->
            _personDAO.forAllPersonsChunked(
                CHUNK_SIZE,
                persons ->
                    persons.forEach(
                        person -> {
                          // Only persons with a tenant that are not deleted get a tenant role;
                          // deleted persons were given a null tenant by the placeholder anyway.
                          if (person.getTenantId() != null && !person.isDeleted()) {
                            _roleProducer.addRoleReplacement(
                                Role.tenantRole(person.getTenantId().getId()),
                                Role.profileRole(person.getId().getId()));
                          }
                        })));
  }

  /**
   * Emits one event per current friend: RemoveContactEvent when contactRemoved is true, otherwise
   * NewContactEvent; with no friends nothing is added.
   */
  private void notifyContactsChanged(
      @Nonnull final PersonId personId,
      final boolean contactRemoved,
      @Nonnull final ServerEventCollector serverEventCollector) {

    final ImmutableSet<PersonId> friends = _friendsService.getFriendIdsOfId(personId);

    for (final PersonId friend : friends) {
      final ServerEvent event =
          (contactRemoved
              ? new RemoveContactEvent(personId, friend)
              : new NewContactEvent(personId, friend));
      serverEventCollector.add(event);
    }
  }

  /**
   * Posts the before and after state for profile feeds; oldPerson is null for newly inserted
   * persons.
   */
  private void feedProfileChanged(
      @Nullable final DBPerson oldPerson, @Nonnull final DBPerson newPerson) {
    _eventBus.post(new PersonDataChangedEventByUser(oldPerson, newPerson));
  }

  @Override
  public DBPerson getPersonById(final PersonId personId) {
    return _personReadWriteDataService.getPersonById(personId);
  }

  @Override
  public DBPerson getPersonByIdNotNull(final PersonId personId) {
    return InvalidIdServiceException.check(getPersonById(personId));
  }

  @Override
  public ImmutableMap<PersonId, DBPerson> getPersonsByIds(final Set<PersonId> personIds) {
    return _personReadWriteDataService.getPersonsByIds(personIds);
  }

  @Override
  public List<PersonId> getPersonIdsByRole(List<String> roleNames) {
    return _personReadWriteDataService.getPersonIdsByRole(roleNames);
  }

  /**
   * Self-deletion requires both the delete permission on the user's own profile and the correct
   * current password, checked in that order.
   */
  @Override
  public void deleteOwnPerson(
      final AuthorizationCheckContextWithUserId authCtx, final String password) {
    final PersonId personId = authCtx.getUserId();
    authCtx.check(personId.asProfileId(), StaticAction.PERSON_DELETE);
    final DBPerson user = getPersonById(personId);
    if (user == null) {
      throw new InvalidIdServiceException();
    }
    // Compares the plain password against the stored hash with the configured encoder; a mismatch
    // aborts before any deletion work starts.
    if (!_passwordEncoder.matches(password, user.getPasswordHash())) {
      throw new WrongPasswordException();
    }

    // The user is both the deleted person and the recorded actor; afterCommit fires the collected
    // events once the deletion service has returned.
    deletePersonInternal(personId, authCtx.getUserId()).afterCommit();
  }

  /**
   * Admin path: no password is needed, only the permission to delete another person's profile
   * without one.
   */
  @Override
  public void deleteOtherPerson(
      final PersonId personId, final AuthorizationCheckContextWithUserId authCtx) {
    authCtx.check(personId.asProfileId(), StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD);

    deletePersonInternal(personId, authCtx.getUserId()).afterCommit();
  }

  /**
   * Runs without an authorization check and records SCIM_PERSON_ID as the actor.
   */
  @Override
  public void deleteFromScim(final PersonId personId) {
    deletePersonInternal(personId, SCIM_PERSON_ID).afterCommit();
  }

  /**
   * Deletes every deactivated person of the caller's tenant in batches of up to 1,000 and returns
   * how many were processed, for example 1,000 plus 250 gives 1,250.
   */
  @Override
  public int deleteAllDeactivatedPerson(final AuthorizationCheckContextWithUserId authCtx) {
    int count = 0;
    int limit = 1_000;
    TenantId tenantId = authCtx.getTenantId();
    authCtx.check(tenantId, StaticPermissionAction.MANAGE);
    List<PersonId> personIds = _personDAO.getAllDeactivatedPersonIdsForTenantId(tenantId, 0, limit);
    while (!personIds.isEmpty()) {
      personIds.forEach(
          p -> {
            deletePersonInternal(p, DELETED_PERSON_ID).afterCommit();
            LOG.info("Delete all deactivated person deleted {} for tenantId {}", p, tenantId);
          });
      count += personIds.size();
      // The query restarts at offset 0 each time, so the loop depends on each processed person no
      // longer being listed as deactivated; it stops once a query returns an empty list.
      personIds = _personDAO.getAllDeactivatedPersonIdsForTenantId(tenantId, 0, limit);
    }
    return count;
  }

  @Override
  public int getAllDeactivatedPersonCount(final AuthorizationCheckContextWithUserId authCtx) {
    authCtx.check(authCtx.getTenantId(), StaticPermissionAction.MANAGE);
    return _personDAO.getAllDeactivatedPersonCountForTenantId(authCtx.getTenantId());
  }

  /**
   * Deletes deactivated persons whose inactivity started before now minus the given amount, in
   * batches of up to 1,000 each.
   */
  @Override
  public void deleteDeactivatedPersonInactiveSince(final TemporalAmount inactiveSince) {
    final int limit = 1_000;
    // The cut-off is computed once, so every batch uses the same boundary; with a 30-day amount
    // and a clock at day 100, persons inactive since before day 70 qualify.
    final Instant inactiveSinceInstant = Instant.now(_clock).minus(inactiveSince);

    List<PersonId> personIds =
        _personDAO.getAllDeactivatedPersonIdsInactiveSince(inactiveSinceInstant, 0, limit);
    while (!personIds.isEmpty()) {
      personIds.forEach(
          p -> {
            deletePersonInternal(p, DELETED_PERSON_ID).afterCommit();
            LOG.info("Deleted deactivated inactive person {}", p);
          });

      personIds = _personDAO.getAllDeactivatedPersonIdsInactiveSince(inactiveSinceInstant, 0, limit);
    }
  }

  /**
   * Same batch loop as above for deactivated persons that have no tenant, again restarting at
   * offset 0 until the query comes back empty.
   */
  @Override
  public void deleteDeactivatedPersonWithoutTenant() {
    final int limit = 1_000;

    List<PersonId> personIds = _personDAO.getAllDeactivatedPersonIdsWithoutTenant(0, limit);
    while (!personIds.isEmpty()) {
      personIds.forEach(
          p -> {
            deletePersonInternal(p, DELETED_PERSON_ID).afterCommit();
            LOG.info("Deleted deactivated inactive person without tenant: {}", p);
          });

      personIds = _personDAO.getAllDeactivatedPersonIdsWithoutTenant(0, limit);
    }
  }

  /**
   * Used when a larger deletion removes these persons as dependents; the callbacks are attached to
   * the outer context, which decides when their events fire.
   */
  @Override
  public void deleteDependentPersons(
      final Set<PersonId> personIds, final DeletionContext deletionContext) {

    for (final PersonId id : personIds) {

      final DeleteTransactionCallback deleteTransactionCallback =
          deletePersonInternal(id, DELETED_PERSON_ID);
      deletionContext.attach(deleteTransactionCallback);
    }
  }

  /**
   * Runs in three steps: collect the deletion events while the person is still intact, perform the
   * transactional deletion through the deletion service, and return a callback that fires the
   * collected events and stamps the modify date.
   */
  private DeleteTransactionCallback deletePersonInternal(
      @Nonnull final PersonId personId, @Nonnull PersonId actorId) {
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

    // Must come first: markPersonAsDeleted clears the tenant and contact-relevant data, which this
    // step still reads.
    notifyPersonDeleted(personId, eventCollector);

    final TransactionCallbackWithDeleteAction<Object> afterCommitAction =
        new TransactionCallbackWithDeleteAction<Object>() {
          @Override
          public Object doInTransactionWithDeleteAction(
              final TransactionStatus status, final DeleteAction deleteAction) {
            markPersonAsDeleted(personId, deleteAction);
            return this;
          }
        };
    // The deletion service runs the anonymous callback in a transaction and supplies the
    // DeleteAction that decides whether data is archived.
    _deletionService.deleteInTransactionWithDeleteAction(
        personId.asProfileId(), actorId, afterCommitAction);
    // Nothing is posted until the caller invokes afterCommit on this callback, so listeners only
    // hear about deletions that went through.
    return () -> {
      eventCollector.fireEvents(_eventBus);
      handlePersonUpdate(personId);
    };
  }

  /**
   * Overwrites the person with a placeholder instead of removing the row, then clears dependent
   * data: stored search filters, the calendar feed token, home screen apps and mobile sessions.
   */
  private void markPersonAsDeleted(
      final PersonId personId, final DeleteAction deleteAction) {
    // The archive must read the original data, so it has to run before the placeholder overwrites
    // the record.
    if (deleteAction.isArchiveData()) {
      // archive before changing the data
      _personBackupService.archivePerson(personId, deleteAction.getId());
    }

    final DBPerson person = getPersonByIdNotNull(personId);
    // The profile image file lives on the storage server and is removed separately from the
    // database update.
    if (person.getImage() != null) {
      _storageServerHelper.deleteFileOnStorageServer(
          ImageType.USER_IMAGE.getPath(), person.getImage());
    }

    // Writes the placeholder over the existing record, then flags it deleted; the id stays the
    // same, so references to the person keep resolving.
    _personReadWriteDataService.updatePerson(getDeletedUserForPerson(personId), getNowAsJodaTime());

    _personDAO.markAsDeleted(personId);
    _searchFilterDAO.deleteStoredSearchFilterByPersonId(personId);

    _calendarFeedWriteDataService.invalidateICalAccessToken(personId);
    _personSettingService.deleteHomeScreenApps(personId);
    _mobileLogoutService.logoutFromMobileDevices(personId);
  }

  /**
   * Builds the replacement record: the name becomes Deleted User, contact data, titles, birthday
   * and password hash are cleared, the tenant is removed, and the account is marked active but
   * blocked.
   */
  @Nonnull
  private static DBPerson getDeletedUserForPerson(@Nonnull final PersonId personToDelete) {
    final DBPerson deletedPerson = new DBPerson();
    deletedPerson.setFirstName(DELETED_USER_FIRSTNAME);
    deletedPerson.setLastName(DELETED_USER_LASTNAME);
    deletedPerson.setTenantId(null);
    deletedPerson.setActive(true);
    deletedPerson.setEmail(null);
    deletedPerson.setAdditionalTitle(null);
    deletedPerson.setNewmail(null);
    deletedPerson.setBirthdayVisibility(BirthdayVisibility.NONE);
    deletedPerson.setBirthday(null);
    deletedPerson.setBlocked(true);
    deletedPerson.setTitle(null);
    deletedPerson.setPasswordHash(null);
    deletedPerson.setId(personToDelete);
    deletedPerson.setLastLoginDate(new DateWithoutTimezone());
    return deletedPerson;
  }

  /**
   * Turns a non-empty validator result into a ValidatableException carrying all field errors; a
   * null or empty map means the person is valid.
   */
  private void validatePerson(final DBPerson person, final DBPerson oldPerson)
      throws ValidatableException {
    final Map<String, Collection<ValidationError>> validationErrors =
        _personValidator.validate(person, oldPerson);
    if (validationErrors != null && !validationErrors.isEmpty()) {
      throw new ValidatableException(validationErrors);
    }
  }

  /**
   * Deletes from the storage server each profile image name the backup service reports for deleted
   * users.
   */
  @Override
  public void cleanupProfileImagesForDeletedUsers() {
    _personBackupService.profileImages().forEach(
        it -> _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), it)
    );
  }

  /**
   * Builds the full component list for this one person and returns the visibility of the entry
   * matching the type; false when the person or component type is absent.
   */
  @Override
  public boolean isProfileComponentVisible(
      final PersonId personId,
      final ComponentType componentType,
      final AuthorizationCheckContext authorizationContext) {
    final List<ProfileComponentInfo> profileComponentInfos =
        getProfileComponentInfos(ImmutableSet.of(personId), authorizationContext).get(personId);
    final ProfileComponentInfo componentInfo =
        Iterables.find(
            profileComponentInfos,
            profileComponentInfo -> {
              return profileComponentInfo != null
                  && profileComponentInfo.getComponentData().getComponentType() == componentType;
            },
            null);
    return (componentInfo != null) && componentInfo.getComponentData().isVisible();
  }

  /**
   * Builds a person-by-component-type table of ComponentModels, leaving out hidden components and
   * any whose module lookup fails with an invalid id.
   */
  @Override
  public ImmutableTable<PersonId, ComponentType, ComponentModel> getVisibleComponents(
      final Map<PersonId, ProfileItem> persons,
      final SearchAuthorizationCheckContext authorizationContext) {
    final ImmutableTable.Builder<PersonId, ComponentType, ComponentModel> res =
        ImmutableTable.builder();

    final ImmutableListMultimap<PersonId, ProfileComponentInfo> profileComponentInfos =
        getProfileComponentInfos(persons.keySet(), authorizationContext);

    for (final Map.Entry<PersonId, ProfileItem> curPerson : persons.entrySet()) {
      for (final ProfileComponentInfo profileComponentInfo :
          profileComponentInfos.get(curPerson.getKey())) {
        final DBProfileComponent profileComponent = profileComponentInfo.getComponentData();
        try {
          if (profileComponent.isVisible()) {
            res.put(
                curPerson.getKey(),
                profileComponent.getComponentType(),
                convertToComponentModel(
                    curPerson.getValue(), profileComponent, authorizationContext));
          }
        } catch (final InvalidIDException e) {
          // A single broken component is logged and skipped, so the rest of the table is still
          // built.
          LOG.error("Invalid Id for person component " + profileComponent.getComponentType().name(), e);
        }
      }
    }

    return res.build();
  }

  /**
   * For each person with a profile item, walks the configured components in configuration order,
   * uses the stored row when one exists or creates and saves it otherwise, and overrides position,
   * order and visibility from the current configuration and read permission.
   */
  @Override
  public ImmutableListMultimap<PersonId, ProfileComponentInfo> getProfileComponentInfos(
      final Set<PersonId> personIds, final AuthorizationCheckContext authCtx) {
    final ImmutableListMultimap.Builder<PersonId, ProfileComponentInfo> res =
        ImmutableListMultimap.builder();

    final ImmutableListMultimap<PersonId, DBProfileComponent> profileComponents =
        _personReadWriteDataService.getProfileComponentsByIds(personIds);
    final ImmutableListMultimap<PersonId, ProfileAllowedComponent> allowedComponents =
        getProfileAllowedComponents(personIds);
    final ImmutableMap<PersonId, ProfileItem> profileItems = getProfileItemsByPersonIds(personIds);
    // Visibility is decided per profile, not per component: every component of a profile the
    // context cannot read is marked invisible.
    final ImmutableSet<ProfileId> visibleProfiles =
        authCtx.filterRoles(
            personIds
                .stream() // iteration order is not important
                .map(ProfileReadRole::of)
                .collect(ImmutableSet.toImmutableSet()));

    // Iterates profile items rather than the input ids, so ids without a person record produce no
    // entries at all.
    for (final ProfileItem item : profileItems.values()) {
      final PersonId curPersonId = item.getId().asPersonId();
      final boolean profileVisible = visibleProfiles.contains(item.getId());

      // first we need all saved profile components
      final ImmutableMap<ComponentType, DBProfileComponent> profileComponentsMap =
          Maps.uniqueIndex(profileComponents.get(curPersonId), DBProfileComponent.TO_COMPONENT_TYPE);

      // second we need the configured components
      final ImmutableList<ProfileAllowedComponent> curAllowedComponents =
          allowedComponents.get(curPersonId);
      // Order counts only components actually added; if creating the second of three configured
      // components fails, the first gets 0 and the third gets 1.
      int order = 0;

      // fill the profiles with the allowed components
      for (final ProfileAllowedComponent allowed : curAllowedComponents) {
        final ComponentType componentType = allowed.getComponentType();
        DBProfileComponent profileComponent = profileComponentsMap.get(componentType);

        // A configured component with no stored row is created lazily here, together with its
        // module, inside its own transaction.
        if (profileComponent == null) {
          // create a new profile component if it does not exist yet
          final DBProfileComponent newComponent = new DBProfileComponent();
          newComponent.setComponentType(componentType);
          newComponent.setOrder(order);
          newComponent.setPosition(allowed.getPosition());
          newComponent.setParentId(curPersonId);
          profileComponent = newComponent;

          try {
            final CollectingServerEventCollector collector = new CollectingServerEventCollector();
            // Saving the row and creating the module share one transaction, and the collected
            // module events fire only after that transaction returns.
            _transactionHelper.doInTransactionWithoutResult(
                new TransactionCallbackWithoutResult() {
                  @Override
                  protected void doInTransactionWithoutResult(final TransactionStatus status) {
                    _personReadWriteDataService.saveProfileComponent(newComponent);
                    // create also the module connected to the profile
                    _moduleService.create(newComponent.getComponentType(), item, collector);
                  }
                });
            collector.fireEvents(_eventBus);
          } catch (final RuntimeException e) {
            LOG.error(
                "Error while creating profile component data for component type "
                    + newComponent.getComponentType().name(),
                e);
            // A failed creation is logged and the component is left out of the result, without
            // incrementing the order.
            continue;
          }
        }

        // update the order and position based on the configuration
        // this is needed if positions and order were changed in the configuration
        // and the user has already saved its profile component
        profileComponent.setPosition(allowed.getPosition());
        // Stored order and visibility are overwritten on the in-memory object only; no save
        // follows for existing rows.
        profileComponent.setOrder(order);
        profileComponent.setVisible(profileVisible);

        final ProfileComponentInfo profileComponentInfo = new ProfileComponentInfo();
        profileComponentInfo.setComponentData(profileComponent);
        res.put(curPersonId, profileComponentInfo);
        order++;
      }
    }

    return res.build();
  }

  /**
   * Loads profile items for the ids and delegates to the overload that reads the configuration.
   */
  @Nonnull
  private ImmutableListMultimap<PersonId, ProfileAllowedComponent> getProfileAllowedComponents(
      @Nonnull final Set<PersonId> personIds) {
    final ImmutableMap<PersonId, ProfileItem> profileItems = getProfileItemsByPersonIds(personIds);
    return getProfileAllowedComponents(profileItems);
  }

  /**
   * Asks the configuration file for the component positions that apply to each profile's path and
   * flattens each position-to-type entry into a ProfileAllowedComponent, in the multimap's entry
   * order.
   */
  private ImmutableListMultimap<PersonId, ProfileAllowedComponent> getProfileAllowedComponents(
      final ImmutableMap<PersonId, ProfileItem> profileItems) {
    final ImmutableListMultimap.Builder<PersonId, ProfileAllowedComponent> result =
        ImmutableListMultimap.builder();
    final ConfFile configFile = _configFileService.getConfigFile();
    for (final ProfileItem profileItem : profileItems.values()) {
      // The path holds just the profile item, so the configuration matches components against that
      // profile.
      final ListMultimap<ComponentPosition, ConfComponentType> positions =
          configFile.getComponentPosition(Path.builder().add(profileItem).build());
      for (final Map.Entry<ComponentPosition, ConfComponentType> entry : positions.entries()) {
        final ComponentPosition p = entry.getKey();
        final ConfComponentType t = entry.getValue();
        result.put(
            profileItem.getId().asPersonId(),
            new ProfileAllowedComponent(t.getComponentType(), p));
      }
    }

    return result.build();
  }

  /**
   * Collects the person-role translations from every available language into one MultiLangBook.
   */
  @Override
  public MultiLangBook getRolesTranslation() {
    return getTranslation(constants -> constants != null ? constants.personRoles() : null);
  }

  /**
   * Resolves every role term to its text in the requested locale and returns them as a
   * term-to-text map for the client.
   */
  @Override
  public PersonRolesClientTranslation getRolesTranslation(final String locale) {
    final ImmutableMap.Builder<String, String> translatedTerms = ImmutableMap.builder();
    final MultiLangBook rolesTranslation = getRolesTranslation();
    for (final String term : rolesTranslation.getAllTerms()) {
      translatedTerms.put(term, rolesTranslation.getI18n(term).getFor(Language.of(locale)));
    }
    return new PersonRolesClientTranslation(translatedTerms.build());
  }

  /**
   * Creates a ProfileConstants proxy per available language, extracts one configuration string
   * through the given function and parses it; languages whose string fails to parse are logged and
   * left out of the book.
   */
  @Nonnull
  private MultiLangBook getTranslation(
      @Nonnull final Function<ProfileConstants, String> extractConfigurationString) {
    final Collection<String> locales = _i18nService.getAvailableLanguages();
    // Collections2.transform is a lazy view, so the proxies are created and parsed only when the
    // stream below walks it.
    final Collection<Translations> translations =
        Collections2.transform(
            locales,
            languageId -> {
              final ProfileConstants profileConstants =
                  _i18nService.createProxy(ProfileConstants.class, languageId);
              final String configurationString =
                  extractConfigurationString.apply(profileConstants);
              try {
                return new Translations(Language.of(languageId), configurationString);
              } catch (ConfigErrorException | IllegalArgumentException e) {
                LOG.warn("Translations for language " + languageId + " dynamic fields are invalid: ", e);
                return null;
              }
            });
    // Drops the nulls returned for invalid languages; with none valid the book is empty.
    final List<Translations> nonEmptyTransl =
        translations.stream().filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
    return new MultiLangBook(nonEmptyTransl);
  }

  /** Returns the <code>ComponentModel</code> for the provided profile component data. */
  @Nonnull
  private ComponentModel convertToComponentModel(
      @Nonnull final ProfileItem profile,
      @Nonnull final DBProfileComponent component,
      @Nonnull final SearchAuthorizationCheckContext authorizationContext)
      throws InvalidIDException {
    // Fetches the module data for the component's type under the caller's permissions; an invalid
    // id propagates to getVisibleComponents, which skips that component.
    final ModuleData moduleData =
        _moduleService.getModule(authorizationContext, profile, component.getComponentType());
    final ComponentPositionConfig componentPositionConfig =
        new ComponentPositionConfig(
            component.getComponentType(),
            component.getPosition(),
            component.getOrder(),
            true,
            ImmutableSet.of(),
            ImmutableSet.of(),
            null);
    return new ComponentModel(
        component.getParentId().asProfileId(), componentPositionConfig, moduleData);
  }

  /**
   * Clears the image through savePerson, which validates and feeds the change, and deletes the
   * stored file afterwards; does nothing when there is no image.
   */
  @Override
  public void removeImage(final PersonId loggedInUserId) throws ValidatableException {
    final DBPerson person = getPersonByIdNotNull(loggedInUserId);

    if (person.getImage() == null) {
      return;
    }

    savePerson(
        loggedInUserId,
        new PersonUpdateCommand() {
          @Override
          public DBPerson execute(final DBPerson object) {
            object.setImage(null);
            return object;
          }
        },
        FeedMessageControl.GENERATE_FEED_MESSAGE);
    // Uses the image name read before the update, since the saved record no longer holds it.
    _storageServerHelper.deleteFileOnStorageServer(
        ImageType.USER_IMAGE.getPath(), person.getImage());
  }

  /**
   * Activates the person and reports whether login is possible; with auto-blocking on, a newly
   * activated person comes back blocked.
   */
  @Override
  public AccountActivationResult activateAccountById(final PersonId personId) {
    final DBPerson activatedPerson = updateAccountActivated(personId, true);

    return activatedPerson.isBlocked()
        ? AccountActivationResult.ACCOUNT_BLOCKED
        : AccountActivationResult.READY_FOR_LOGIN;
  }

  /**
   * Permission-checked entry point for activating or deactivating a person on request.
   */
  @Override
  public void setAccountActivated(
      final PersonId personId,
      final boolean activated,
      final AuthorizationCheckContext authorizationContext) {
    authorizationContext.check(personId.asProfileId(), StaticAction.PERSON_ACTIVATE);

    updateAccountActivated(personId, activated);
  }

  /**
   * Returns the person unchanged when the flag already matches; otherwise updates it, optionally
   * auto-blocks, re-reads the person and fires activation or deactivation events immediately.
   */
  @Nonnull
  private DBPerson updateAccountActivated(@Nonnull final PersonId personId, final boolean activated) {
    final DBPerson oldPerson = getPersonByIdNotNull(personId);
    // No-op guard: repeated calls with the same value fire no events and trigger no auto-block.
    if (oldPerson.isActive() == activated) {
      return oldPerson;
    }

    _personReadWriteDataService.updatePersonActivated(personId, activated);

    // if autoblock and activating, then block person
    if (activated && _settings.isBlockUserAfterRegistrationEnabled()) {
      // Auto-blocking runs with an allow-all context, because the system rather than the caller
      // applies it.
      setPersonBlocked(personId, true, EverythingAllowedAuthorizationCheckContext.INSTANCE);
    }

    // Re-read so the returned record reflects both the new active flag and any auto-block.
    final DBPerson updatedPerson = getPersonByIdNotNull(personId);

    if (activated) {
      notifyPersonActivated(personId, new ImmediatelyFiringServerEventCollector(_eventBus));
    } else {
      notifyPersonDeactivated(personId, new ImmediatelyFiringServerEventCollector(_eventBus));
    }

    // Only activation produces a feed entry; deactivation is announced only through the events
    // above.
    if (activated) {
      feedProfileChanged(oldPerson, updatedPerson);
    }
    return updatedPerson;
  }

  /**
   * Sets the language through savePerson without a feed message; a code not in the available list
   * falls back to the configured default language.
   */
  @Override
  public void changeLanguageForUser(final PersonId personId, final String languageCode) {


    final String toChangeLanguageCode;

    // Example: with available codes de and en, a request for fr stores the default language
    // instead.
    if (!_languageService.getAvailableLanguageCode().contains(languageCode)) {
      toChangeLanguageCode = _settings.defaultLanguage();
    } else {
      toChangeLanguageCode = languageCode;
    }

    try {
      savePerson(
          personId,
          new PersonUpdateCommand() {
            @Override
            public DBPerson execute(final DBPerson person) {
              person.setLanguageId(toChangeLanguageCode);
              return person;
            }
          },
          FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
    } catch (final ValidatableException e) {
      LOG.error("Could not change language: ", e);
    }
  }

  /**
   * Builds the raw change code: 8 bytes of date millis, 8 bytes of user id, then an HMAC over
   * date, id and the UTF-8 new address; the address is signed but not carried in the code.
   */
  @Nonnull
  private byte[] codeForActivateNewMail(
      final long date, final long uid, @Nonnull final String newMail) {
    final HMacSecretKey secret =
        (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.ACTIVATE_NEW_EMAIL_SECRET);
    final byte[] mailBytes = newMail.getBytes(Charsets.UTF_8);
    // 2 * Long.SIZE / Byte.SIZE is 2 * 64 / 8 = 16 bytes for the two longs, plus the address
    // bytes.
    final byte[] codeData =
        ByteBuffer.allocate((2 * Long.SIZE / Byte.SIZE) + mailBytes.length)
            .putLong(date)
            .putLong(uid)
            .put(mailBytes)
            .array();

    final byte[] hmac = HMacUtil.computeHMac(codeData, secret);
    // The stored date and id let activateNewMail rebuild the same input and compare the whole
    // array.
    final ByteBuffer checkCode =
        ByteBuffer.allocate((2 * Long.SIZE / Byte.SIZE) + hmac.length)
            .putLong(date)
            .putLong(uid)
            .put(hmac);
    return checkCode.array();
  }

  /**
   * Confirms a pending e-mail change: decodes date and user id from the code, rejects expired or
   * unknown cases, recomputes the code from the person's current pending address, and applies the
   * address only when the arrays match exactly.
   */
  @Override
  public boolean activateNewMail(final String code) {
    // Length check first, so malformed input is rejected before Base64 decoding.
    if (code.length() != UPDATE_EMAIL_CODE_LENGTH) {
      return false;
    }

    final byte[] decoded = Base64Util.decode(code);

    final ByteBuffer bufferedCode = ByteBuffer.wrap(decoded);
    // Reads the first long as epoch millis; the following getLong reads the user id, matching the
    // order codeForActivateNewMail wrote them.
    final LocalDateTime requestDate =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(bufferedCode.getLong()), ZoneId.systemDefault());

    final LocalDateTime now = LocalDateTime.now(_clock);
    // Example: a code dated 10:00 is refused from 10:00:00.001 the next day onwards.
    if (now.isAfter(requestDate.plus(CHANGE_EMAIL_REQUEST_LIFETIME))) {
      return false;
    }

    final PersonId uid = new PersonId(bufferedCode.getLong());
    final DBPerson person = getPersonById(uid);

    if (person == null) {
      return false;
    }

    final String newMail = person.getNewmail();
    if (StringUtils.isBlank(newMail)) {
      return false;
    }

    // The date is converted back to millis through the system zone, as in
    // signedNewMailActivationCode, so the rebuilt code matches the issued one; if the pending
    // address changed since issuing, the HMAC differs and the code fails.
    byte[] calculated =
        codeForActivateNewMail(
            Instant.from(requestDate.atZone(ZoneId.systemDefault())).toEpochMilli(),
            uid.getId(),
            newMail);

    // Whole-array comparison covers date, id and HMAC together.
    if (Arrays.equals(calculated, decoded)) {
      try {
        setNewEmail(person, person.getNewmail());
        return true;
      } catch (final ValidatableException e) {
        LOG.error("Could not set new mail:", e);
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Loads the person, failing for unknown ids, and applies the address directly without any code
   * check.
   */
  @Override
  public void setNewEmail(final PersonId person, final String newmail) throws ValidatableException {
    setNewEmail(getPersonByIdNotNull(person), newmail);
  }

  /**
   * Moves the address into the primary e-mail and clears the pending one on the given object, then
   * saves it; the update command returns this object instead of the one loaded from the database.
   */
  private void setNewEmail(@Nonnull final DBPerson person, @Nonnull final String newmail)
      throws ValidatableException {
    person.setEmail(newmail);
    person.setNewmail(null);

    // Going through savePerson means the new address is validated against the stored record before
    // it is written.
    savePerson(
        person.getId(),
        new PersonUpdateCommand() {
          @Override
          public DBPerson execute(final DBPerson object) {
            return person;
          }
        },
        FeedMessageControl.GENERATE_FEED_MESSAGE);
  }

  /**
   * Resolves only the primary address; returns null when no person has it.
   */
  @Override
  public DBPerson getPersonByEmail(final String email) {
    final PersonId personId = _personReadWriteDataService.getPersonIdByEmail(email);

    return (personId != null) ? getPersonById(personId) : null;
  }

  /**
   * Matches either the primary or the pending address, so a pending change also counts.
   */
  @Override
  public DBPerson getPersonByEmailOrNewmail(final String email) {
    final PersonId personId = _personDAO.getPersonIdByEmailOrNewmail(email);

    return (personId != null) ? getPersonById(personId) : null;
  }

  @Override
  public ImmutableMap<String, PersonId> isEmailRegistered(final Set<String> emails) {
    final ImmutableMap<String, PersonId> registeredUsers = _personDAO.getPersonIdsByEmails(emails);

    return registeredUsers;
  }

  /**
   * Records the clock time of each successful authentication as the last login date.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onPersonAuthenticated(final @Nonnull PersonAuthenticatedEvent ev) {
    updateLastLoginDate(ev.getPersonId(), getNowAsUtilDate());
  }

  @Override
  public void updateLastLoginDate(final PersonId userId, final Date date) {
    _personDAO.updateLastLoginDate(userId, date);
  }

  /**
   * Validates the name settings against the stored ones, copies only changed name fields, saves
   * and feeds the change, and posts PersonNameChangedEvent only when a visible field actually
   * changed.
   */
  @Override
  public void updateNameSettings(
      final PersonId userId, final NameSettings settings, final boolean generateFeedMessage)
      throws ValidatableException {

    final DBAccountSettings dbSettings = _personReadWriteDataService.getAccountSettingsByPersonId(userId);

    final Map<String, Collection<ValidationError>> validationErrors =
        _personValidator.validate(userId, settings, new NameSettingsBean(userId, dbSettings));
    if (validationErrors != null && !validationErrors.isEmpty()) {
      throw new ValidatableException(validationErrors);
    }

    // StringUtils.equals treats two nulls as equal, so leaving a missing title unset does not
    // count as a change.
    boolean visibleFieldsChanged = false;
    if (!StringUtils.equals(dbSettings.getFirstName(), settings.getFirstName())) {
      dbSettings.setFirstName(settings.getFirstName());
      visibleFieldsChanged = true;
    }

    if (!StringUtils.equals(dbSettings.getLastName(), settings.getLastName())) {
      dbSettings.setLastName(settings.getLastName());
      visibleFieldsChanged = true;
    }

    if (!StringUtils.equals(dbSettings.getTitle(), settings.getTitle())) {
      dbSettings.setTitle(settings.getTitle());
      visibleFieldsChanged = true;
    }

    if (!StringUtils.equals(dbSettings.getAdditionalTitle(), settings.getAdditionalTitle())) {
      dbSettings.setAdditionalTitle(settings.getAdditionalTitle());
      visibleFieldsChanged = true;
    }

    // The old person is read before the settings are written so the feed receives the state before
    // the change.
    final DBPerson oldPerson = getPersonById(userId);
    _personDAO.updateAccountSettings(dbSettings);
    handlePersonUpdate(userId);
    final DBPerson updatedPerson = getPersonByIdNotNull(userId);
    feedProfileChanged(oldPerson, updatedPerson);

    // Example: changing only the title to the same value leaves the flag false and no name event
    // is posted, while the feed entry is still posted.
    if (visibleFieldsChanged) {
      _eventBus.post(new PersonNameChangedEvent(userId));
    }
  }

  /**
   * Validates the submitted settings against the stored ones, hashes any new password, records the
   * pending address and saves; the primary e-mail itself is not changed here.
   */
  @Override
  public void updateEmailOrPasswordInAccountSettings(final DBAccountSettings settings)
      throws ValidatableException {
    final PersonId personId = settings.getPersonId();
    final DBAccountSettings dbSettings = _personReadWriteDataService.getAccountSettingsByPersonId(personId);

    final ImmutableListMultimap<String, ValidationError> validationErrors =
        _personValidator.validate(settings, dbSettings);
    if (!validationErrors.isEmpty()) {
      throw new ValidatableException(validationErrors);
    }

    // Only a supplied password is encoded and written; null keeps the current hash.
    if (settings.getNewPassword() != null) {
      dbSettings.setNewPassword(_passwordEncoder.encode(settings.getNewPassword()));
    }
    final DBPerson oldPerson = getPersonById(personId);
    final String newmail = settings.getNewmail();
    dbSettings.setNewmail(newmail);
    // Entering the current e-mail again clears the pending change instead of storing a pointless
    // one.
    if (oldPerson != null && StringUtils.equals(oldPerson.getEmail(), newmail)) {
      // clear newmail, if user enters old email
      dbSettings.setNewmail(null);
    }
    _personDAO.updateAccountSettings(dbSettings);
    handlePersonUpdate(personId);
    final DBPerson updatedPerson = getPersonByIdNotNull(personId);
    feedProfileChanged(oldPerson, updatedPerson);
  }

  /**
   * Issues the Base64 change code for a user, address and request time; the LocalDateTime is read
   * in the system default zone to get epoch millis.
   */
  @Override
  public String signedNewMailActivationCode(
      final PersonId uid, final String newMail, final LocalDateTime date) {
    final long uidLong = uid.getId();
    final long dateMillis = Instant.from(date.atZone(ZoneId.systemDefault())).toEpochMilli();

    return Base64Util.encode(codeForActivateNewMail(dateMillis, uidLong, newMail));
  }

  /**
   * Convenience overload whose events fire immediately.
   */
  @Override
  public PersonId savePerson(
      @Nullable final PersonId personId,
      final PersonCommand command,
      final FeedMessageControl feedMsgCtrl)
      throws ValidatableException {
    return savePerson(
        personId, command, feedMsgCtrl, new ImmediatelyFiringServerEventCollector(_eventBus));
  }

  /**
   * Loads the current person, if any, lets the command build the person to save, validates it,
   * then inserts or updates depending on the command type, fires activation events when the active
   * state changed or the person is new, and posts the feed change.
   */
  @Override
  public PersonId savePerson(
      final PersonId personId,
      final PersonCommand command,
      final PersonService.FeedMessageControl feedMsgCtrl,
      final ServerEventCollector eventCollector)
      throws ValidatableException {
    // A null id means creation; the command then receives null and must build the person itself.
    final DBPerson personFromDB = (personId != null) ? getPersonById(personId) : null;
    final boolean wasActive = (personFromDB != null) && personFromDB.isActive();

    // Commands may mutate and return the loaded object, so personFromDB and personToSave can be
    // the same instance.
    final DBPerson personToSave = command.execute(personFromDB);

    validatePerson(personToSave, personFromDB);

    // Existence is decided by the id argument, not by whether a record was found; the old person
    // is loaded again separately for the feed.
    final boolean personExistedBefore = personId != null;

    // not for new persons
    final DBPerson oldPerson = (personExistedBefore ? getPersonById(personId) : null);

    // Dispatches on the command type: updates write with the current time, inserts create the
    // person and assign default roles in one transaction, and either way the resulting id is kept
    // in _result.
    final class PersonCommandVisitorImpl implements PersonCommandVisitor {
      private PersonId _result;

      @Override
      public void visit(final PersonUpdateCommand update) {
        _result =
            _personReadWriteDataService.updatePerson(personToSave, getNowAsJodaTime());
      }

      @Override
      public void visit(final PersonInsertCommand insert) {
        // Insert and default role assignment share a transaction, so a person is not created
        // without roles.
        _transactionHelper.doInTransactionWithoutResult(
            status -> {
              _result =
                  _personReadWriteDataService.insertPerson(personToSave, getNowAsJodaTime());
              _personReadWriteDataService.savePersonRoles(
                  _result, _profileConfig.getDefaultPersonRoles(), true);
            });
      }
    };

    final PersonCommandVisitorImpl visitor = new PersonCommandVisitorImpl();
    command.accept(visitor);

    final PersonId personToSaveId = visitor._result;
    // Example: an existing inactive person saved active fires activation; an unchanged active
    // person fires nothing; a new person always fires one of the two.
    final boolean isActive = personToSave.isActive();

    // do not fire if the state did not change and the person existed before
    if (wasActive != isActive || !personExistedBefore) {
      if (isActive) {
        notifyPersonActivated(personToSaveId, eventCollector);
      } else {
        notifyPersonDeactivated(personToSaveId, eventCollector);
      }
    }

    // Posted even when nothing visible changed; oldPerson is null for inserts.
    feedProfileChanged(oldPerson, personToSave);

    return personToSaveId;
  }

  @Override
  public List<PersonId> getAllPersonIds(final boolean onlyActive, final int offset, final int limit) {
    return _personDAO.getAllPersonIds(onlyActive, offset, limit);
  }

  /**
   * Keeps only ids whose profiles the context may read, converting through profile read roles and
   * back to person ids.
   */
  @Override
  public ImmutableSet<PersonId> filterPublicProfiles(
      final Iterable<PersonId> personIds, final AuthorizationCheckContext authCtx) {
    final ImmutableSet<ProfileId> filtered =
        authCtx.filterRoles(
            Streams.stream(personIds)
                .map(ProfileReadRole::of)
                .collect(ImmutableSet.toImmutableSet()));
    return filtered
        .stream()
        .map(ProfileId.TO_PERSON_ID)
        .collect(ImmutableSet.toImmutableSet());
  }

  /**
   * Fetches chat notification flags from the chat service and merges them with the stored mail
   * settings.
   */
  @Override
  public Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(
      final Set<PersonId> personIds) {
    final Map<PersonId, Boolean> chatNotificationSettings =
        _chatServiceInternalApiConnector.getChatEmailNotificationSettings(personIds);
    return getEmailNotificationSettingsByPersonIds(personIds, chatNotificationSettings);
  }

  /**
   * Builds a bean for every requested id: stored settings or role-based defaults, the chat flag or
   * the default when the chat service returned none, and a visibility flag from the profile
   * configuration.
   */
  private Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(
      final Set<PersonId> personIds, final Map<PersonId, Boolean> chatNotificationSettings) {
    final Map<PersonId, DBEmailNotificationSettings> settings =
        _personReadWriteDataService.getEmailNotificationSettingsByPersonIds(personIds);
    final ImmutableSetMultimap<PersonId, PersonRole> roles =
        _personRoleService.getPersonRoles(personIds);

    final Map<PersonId, EmailNotificationSettingsBean> resultMap = new HashMap<>();

    for (final PersonId pid : personIds) {

      final DBEmailNotificationSettings settingsFromCache = settings.get(pid);
      final Boolean chatNotificationEnabled = chatNotificationSettings.get(pid);

      // Defaults are computed for every person, because the chat fallback uses them even when
      // stored settings exist.
      final DBEmailNotificationSettings defaultEmailNotificationSettings =
          createDefaultEmailNotificationSettings(pid, roles.get(pid));

      // Example: with stored settings but no chat entry, the stored settings are used and the chat
      // flag falls back to the role default.
      final EmailNotificationSettingsBean result =
          new EmailNotificationSettingsBean(
              settingsFromCache == null
                  ? defaultEmailNotificationSettings
                  : settingsFromCache,
              (chatNotificationEnabled == null
                  ? defaultEmailNotificationSettings.isEmailNotificationsActivated()
                  : chatNotificationEnabled));

      final ImmutableSet<PersonRole> personRoles = roles.get(pid);
      result.setEmailNotificationsVisible(_profileConfig.emailNotificationConcernMeVisible(personRoles));

      resultMap.put(pid, result);
    }

    return resultMap;
  }

  @Nonnull
  private DBEmailNotificationSettings createDefaultEmailNotificationSettings(
      @Nonnull final PersonId personId, @Nonnull final Set<PersonRole> roles) {
    return new DBEmailNotificationSettings(
        personId, _profileConfig.emailNotificationConcernMeDefault(roles));
  }

  /**
   * A change is allowed when the value stays the same or the setting is visible for these roles;
   * turning off a hidden setting that is currently on is refused.
   */
  private boolean isLegalEmailNotificationModification(
      @Nonnull final DBEmailNotificationSettings newSettings,
      @Nonnull final EmailNotificationSettingsBean oldSettings,
      @Nonnull final Set<PersonRole> roles) {
    return newSettings.isEmailNotificationsActivated() == oldSettings.isEmailNotificationConcernMe()
        || _profileConfig.emailNotificationConcernMeVisible(roles);
  }

  /**
   * Handles one-click unsubscribe: decodes the token into address and notification type, then
   * switches off that category if it is currently on; bad tokens and unknown addresses end
   * silently.
   */
  @Override
  public void disableEmailNotificationsByOneClickUnsubscribeToken(@Nonnull final String token) {
    try {
      final Pair<String, MailServiceImpl.MailNotificationType> decoded =
          _mailService.decodeOneClickUnsubscribeToken(token);
      // A null decode result or any listed parse or security exception ends the call without
      // changes or errors.
      if (decoded == null) {
        return;
      }
      final DBPerson person = getPersonByEmail(decoded.getFirst());
      if (person == null) {
        return;
      }
      final PersonId personId = person.getId();

      final EmailNotificationSettingsBean oldSettings =
          getEmailNotificationSettingsByPersonIds(ImmutableSet.of(personId)).get(personId);

      // Chats are switched off in the chat service, notifications in the stored settings; each
      // only when currently enabled.
      if (decoded.getSecond().equals(MailServiceImpl.MailNotificationType.CHATS)
          && oldSettings.isChatEmailNotificationEnabled()) {
        _chatServiceInternalApiConnector.disableChatEmailNotifications(personId);
      }

      if (decoded.getSecond().equals(MailServiceImpl.MailNotificationType.NOTIFICATIONS)
          && oldSettings.isEmailNotificationConcernMe()) {
        _personReadWriteDataService.saveEmailNotificationSettings(
            new DBEmailNotificationSettings(personId, false));
      }
    } catch (IllegalArgumentException | IdParseException | JucoSecurityException e) {
      return;
    }
  }

  /**
   * Permission-checked save of mail notification settings that also syncs the chat flag with the
   * chat service when it differs.
   */
  @Override
  public void saveEmailNotificationSettings(
      final DBEmailNotificationSettings settings,
      final boolean isChatEmailNotificationEnabled,
      final AuthorizationCheckContext authContext) {
    final PersonId personId = settings.getPersonId();
    authContext.check(personId.asProfileId(), StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

    final EmailNotificationSettingsBean oldSettings =
        getEmailNotificationSettingsByPersonIds(ImmutableSet.of(personId)).get(personId);

    // a user might try to modify hidden settings via REST API
    if (!isLegalEmailNotificationModification(
        settings, oldSettings, _personRoleService.getPersonRoles(personId))) {
      throw new PermissionDeniedException("modification of a hidden setting is not allowed");
    }

    // The chat service is called only on a real change of the chat flag.
    if (oldSettings.isChatEmailNotificationEnabled() != isChatEmailNotificationEnabled) {
      if (isChatEmailNotificationEnabled) {
        _chatServiceInternalApiConnector.enableChatEmailNotifications(personId);
      } else {
        _chatServiceInternalApiConnector.disableChatEmailNotifications(personId);
      }
    }

    _personReadWriteDataService.saveEmailNotificationSettings(settings);
  }

  /**
   * Null-tolerant single lookup; returns null for a null id or a missing person.
   */
  @Override
  public ProfileItem getProfileItemByPersonId(final PersonId personId) {
    if (personId == null) {
      return null;
    }
    return getProfileItemsByPersonIds(ImmutableSet.of(personId)).get(personId);
  }

  /**
   * Returns an empty map for null or empty input without querying persons.
   */
  @Override
  public ImmutableMap<PersonId, ProfileItem> getProfileItemsByPersonIds(
      final Set<PersonId> personIds) {
    // shortcut to exit early
    if (CollectionUtil.isEmpty(personIds)) {
      return ImmutableMap.of();
    }
    return getProfileItemsForPersons(getPersonsByIds(personIds));
  }

  /**
   * Builds a ProfileItem per person from the record and its roles, loading all roles in one call.
   */
  @Override
  public ImmutableMap<PersonId, ProfileItem> getProfileItemsForPersons(
      final Map<PersonId, DBPerson> persons) {
    if (CollectionUtil.isEmpty(persons)) {
      return ImmutableMap.of();
    }
    // One role query for the whole map rather than per person.
    final ImmutableSetMultimap<PersonId, PersonRole> roles =
        _personRoleService.getPersonRoles(persons.keySet());
    return persons
        .values()
        .stream()
        .collect(
            ImmutableMap.toImmutableMap(
                DBPerson::getId,
                person -> {
                  final PersonId key = person.getId();
                  return new ProfileItem(person, roles.get(key));
                }));
  }

  /**
   * Returns null for a null id or a missing person instead of throwing.
   */
  @Override
  public StartpageItem getStartpageItemByPersonId(final PersonId personId) {
    if (personId == null) {
      return null;
    }
    final DBPerson person = getPersonById(personId);

    return person == null ? null : new StartpageItem(person);
  }

  /**
   * Writes the new image name directly, then feeds a copy of the old record carrying the new
   * image; the feed is skipped when no person was found.
   */
  @Override
  public void updateImage(final PersonId loginUserId, final String filename) {
    // Read before the update so the feed gets the old image name.
    final DBPerson person = getPersonById(loginUserId);

    _personDAO.updateImage(loginUserId, filename);
    handlePersonUpdate(loginUserId);

    if (person != null) {
      final DBPerson newPerson = new DBPerson(person);
      newPerson.setImage(filename);
      feedProfileChanged(person, newPerson);
    }
  }

  /**
   * False when no settings bean exists or the notification setting is off.
   */
  @Override
  public boolean isEmailNotificationEnabled(final PersonId userId) {
    final Map<PersonId, EmailNotificationSettingsBean> settings =
        getEmailNotificationSettingsByPersonIds(Sets.newHashSet(userId));

    final EmailNotificationSettingsBean emailNotificationSettings = settings.get(userId);

    return (emailNotificationSettings != null)
        && emailNotificationSettings.isEmailNotificationConcernMe();
  }

  /**
   * Keeps, in one settings lookup, only the ids whose notification setting is on.
   */
  @Override
  public ImmutableSet<PersonId> getEmailNotificationEnabledPersons(final Set<PersonId> userIds) {
    final Map<PersonId, EmailNotificationSettingsBean> settings =
        getEmailNotificationSettingsByPersonIds(userIds);

    return userIds
        .stream()
        .filter(
            new NullIsFalsePredicate<PersonId>() {
              @Override
              protected boolean applySafe(final PersonId input) {
                final EmailNotificationSettingsBean emailNotificationSettings = settings.get(input);

                return (emailNotificationSettings != null)
                    && emailNotificationSettings.isEmailNotificationConcernMe();
              }
            })
        .collect(ImmutableSet.toImmutableSet());
  }

  @Override
  public ImmutableList<PersonId> getUpcommingBirthDays(final int interval, final DateTime currentTime) {
    return _personReadWriteDataService.getUpcommingBirthDays(interval, currentTime);
  }

  /**
   * Falls back to the configured default time zone for a null id, a missing person or a person
   * without a zone.
   */
  @Override
  public TimeZone getTimeZoneOfUserOrDefault(final PersonId personId) {
    if (personId != null) {
      final DBPerson person = getPersonById(personId);
      if (person != null) {
        final TimeZone timeZone = person.getTimeZone();
        if (timeZone != null) {
          return timeZone;
        }
      }
    }
    return _settings.getDefaultTimeZone();
  }

  @Override
  public DBAccountSettings getAccountSettingsByPersonId(final PersonId personId) {
    return _personReadWriteDataService.getAccountSettingsByPersonId(personId);
  }

  /**
   * Checks the block permission, stores the flag and fires the blocked-status event right away;
   * blocking also mails a report and ends mobile sessions.
   */
  @Override
  public void setPersonBlocked(
      final PersonId personId,
      final boolean block,
      final AuthorizationCheckContext authContext) {
    authContext.check(personId.asProfileId(), StaticAction.PERSON_BLOCK);

    _personReadWriteDataService.updatePersonBlocked(personId, block);

    notifyPersonBlocked(personId, block, new ImmediatelyFiringServerEventCollector(_eventBus));
  }

  @Override
  public String getAnnotatedName(final DBPerson person) {
    return getAnnotatedNameWithLocale(person, person.getLanguageId());
  }

  /**
   * Prefixes the full name with a localized status marker; a null person yields an empty string.
   */
  @Override
  public String getAnnotatedNameWithLocale(final DBPerson person, final String locale) {
    if (person != null) {
      final ProfileConstants profileConstants = _i18nService.createProxy(ProfileConstants.class, locale);
      final String prefix;
      // Blocked and deactivated together get a single combined marker rather than two.
      if (person.isBlocked() && !person.isActive()) {
        prefix = profileConstants.deactivatedBlockedPerson() + " ";
      } else if (person.isBlocked()) {
        prefix = profileConstants.blockedPerson() + " ";
      } else if (!person.isActive()) {
        prefix = profileConstants.deactivatedPerson() + " ";
      } else {
        prefix = "";
      }
      return prefix + person.getFullName();
    } else {
      return "";
    }
  }

  /**
   * Resolves the root of the given item and, only when it is a profile, stamps that person's
   * modify date and posts PersonModifyDateChangedEvent; an invalid id is logged and ignored.
   */
  private void updatePersonModifyDateByChildId(@Nonnull final ItemId childId) {
    try {
      final Item<?> rootItem = _itemService.getRootItem(childId);
      // Other root types, such as non-profile containers, leave the modify date unchanged.
      if (rootItem instanceof ProfileItem) {
        final ProfileId profileId = ((ProfileItem) rootItem).getId();
        _personReadWriteDataService.updatePersonModifyDate(profileId.asPersonId(), getNowAsUtilDate());
        _eventBus.post(new PersonModifyDateChangedEvent(profileId.asPersonId()));
      }
    } catch (final InvalidIDException ex) {
      LOG.error(
          "Got unexpected InvalidIdException during updating person modify date. We will skip updating modify date.",
          ex);
    }
  }

  /**
   * A new comment counts as profile activity when its parent resolves to a profile root.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onCommentCreated(@Nonnull final CommentCreatedEvent e) {
    updatePersonModifyDateByChildId(e.getComment().getParentId());
  }

  /**
   * Only module albums that belong directly to a profile update that person's modify date.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onImageCreated(@Nonnull final ImageCreatedEvent e) {
    final DBAlbum album = e.getAlbum();
    // The album's parent id is turned into a ProfileId and used as the item whose root is
    // resolved.
    if (album.isModule() && ItemType.PROFILE.equals(album.getParentId().getType())) {
      updatePersonModifyDateByChildId(new ProfileId(album.getParentId().getId()));
    }
  }

  /**
   * Verifies the activation code, refuses codes without a person and persons that are missing,
   * deleted or already active, then activates.
   */
  @Override
  public AccountActivationResult activateAccount(final String activationCode) {
    final PersonId personId = _verificationCodeService.verifyUserActivationCode(activationCode);
    if (personId == null) {
      return AccountActivationResult.ERROR;
    }

    final DBPerson person = getPersonById(personId);
    // Rejecting already-active persons means a reused code returns ERROR instead of activating
    // again.
    if (person == null || person.isDeleted() || person.isActive()) {
      return AccountActivationResult.ERROR;
    }
    return activateAccountById(personId);
  }

  /**
   * Records term acceptance after checking that the temporary login code belongs to the same user;
   * repeated calls do nothing.
   */
  @Override
  public void acceptTerms(final PersonId userId, final String loginCode) {
    final PersonId personId = _verificationCodeService.verifyTemporaryLoginCode(loginCode);

    // Objects.equals also throws when the code yields null, since the user id is compared against
    // it.
    if (!Objects.equals(userId, personId)) {
      throw new ServiceException("persons do not match");
    }
    final DBPerson person = getPersonByIdNotNull(personId);

    // Boolean.TRUE.equals treats a null terms flag as not accepted.
    if (Boolean.TRUE.equals(person.getTermsAccepted())) {
      LOG.info("person {} has already accepted terms", personId);
      return;
    }

    person.setTermsAccepted(Boolean.TRUE);
    // Updates with a null modify time and without validation, events or feed.
    _personReadWriteDataService.updatePerson(person, null);
  }

  @Override
  public String generateLoginCode(final PersonId userId) {
    return _verificationCodeService.generateTemporaryLoginCodeForId(userId);
  }

  @Override
  public int getUsedUsersLicense() {
    return _personReadWriteDataService.getUsedUsersLicense();
  }

  @Override
  public int getActiveUserCount() {
    return _personReadWriteDataService.getActiveUserCount();
  }

  @Override
  public int getTotalUserCount() {
    return _personReadWriteDataService.getTotalUserCount();
  }

  /**
   * Swaps the validator, replacing the injected one.
   */
  @VisibleForTesting
  protected void setPersonValidator(final PersonValidator personValidator) {
    _personValidator = personValidator;
  }
}
