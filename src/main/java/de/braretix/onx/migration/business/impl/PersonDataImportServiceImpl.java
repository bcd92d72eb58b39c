/*
 * Imports a single person on request. After an authorization check, each call builds its own
 * PersonImportServiceImpl and gives it the person's data through a
 * GenericPersonImportDataProvider. It applies only the optional flags that were supplied and
 * attaches a chain of post-processors built from the subscription, membership, role and greeting
 * arguments. The injected fields are mostly passed straight through to the importer and to the
 * post-processors created per call; no other state is kept between calls. The importer's
 * ImportStatistics are logged and returned, and an ImportException is rethrown as a
 * ServiceException that names the external id.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonDataImportService;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.PersonMembershipData;
import de.braretix.onx.migration.business.model.PersonSubscriptionData;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonDataImportServiceImpl implements PersonDataImportService {
  private static final Logger LOG = LoggerFactory.getLogger(PersonDataImportServiceImpl.class);

  private final UpdateEventHandler _updateHandler;
  private final JCEventBus _eventBus;
  private final PersonService _personService;
  private final PersonRoleService _personRoleService;
  private final Clock _clock;
  private final ImportResultMailService _importResultMailService;
  private final PersonDAO _personDAO;
  private final LanguageDAO _languageDAO;
  private final MobileLogoutService _mobileLogoutService;
  private final PersonWriteDataService _personWriteDataService;
  private final PersonImportMappingDAO _personImportMappingDAO;
  private final Settings _settings;
  private final ProfileReadDataService _profileReadDataService;
  private final ProfileWriteDataService _profileWriteDataService;
  private final TransactionHelper _transactionHelper;
  private final PersonExternalIdPublisher _personExternalIdPublisher;
  private final EntityService _entityService;
  private final LikeReadDataService _likeReadService;
  private final LikeWriteDataService _likeWriteService;
  private final EntityMemberService _entityMemberService;
  private final EntityMemberWorkflowImportService _entityMemberWorkflowImportService;
  private final ConfigFileService _configFileService;
  private final MailManager _mailManager;
  private final ServerUrlUtil _serverUrlUtil;
  private final RegistrationService _registrationService;
  private final InternalLinkService _internalLinkService;
  /**
   * Selected by the importTenantIdSupplier qualifier in the constructor and handed unchanged to
   * every importer built in createPersonImporter.
   */
  private final Supplier<TenantId> _tenantIdSupplier;
  private final PasswordEncoder _passwordEncoder;
  private final UserGroupMembershipsImportPublisher _userGroupMembershipsImportPublisher;

  /**
   * Spring supplies every collaborator here. The two qualified parameters pick the named
   * MailManager bean and the import-specific tenant supplier bean, so adding another bean of
   * either type does not make injection ambiguous.
   */
  @Autowired
  public PersonDataImportServiceImpl(
      final UpdateEventHandler updateEventHandler,
      final JCEventBus jcEventBus,
      final PersonService personService,
      final PersonRoleService personRoleService,
      final Clock clock,
      final ImportResultMailService importResultMailService,
      final PersonDAO personDAO,
      final LanguageDAO languageDAO,
      final PersonWriteDataService personWriteDataService,
      final PersonImportMappingDAO personImportMappingDAO,
      final Settings settings,
      final ProfileReadDataService profileReadDataService,
      final ProfileWriteDataService profileWriteDataService,
      final TransactionHelper transactionHelper,
      final PersonExternalIdPublisher personExternalIdPublisher,
      final MobileLogoutService mobileLogoutService,
      final EntityService entityService,
      final LikeReadDataService likeReadService,
      final LikeWriteDataService likeWriteService,
      final EntityMemberService entityMemberService,
      final EntityMemberWorkflowImportService entityMemberWorkflowImportService,
      final ConfigFileService configFileService,
      @Qualifier("mailManager") final MailManager mailManager,
      final ServerUrlUtil serverUrlUtil,
      final RegistrationService registrationService,
      final InternalLinkService internalLinkService,
      final PasswordEncoder passwordEncoder,
      @Qualifier("importTenantIdSupplier") final Supplier<TenantId> tenantIdSupplier,
      final UserGroupMembershipsImportPublisher userGroupMembershipsImportPublisher) {
    _personService = personService;
    _personRoleService = personRoleService;
    _clock = clock;
    _importResultMailService = importResultMailService;
    _personDAO = personDAO;
    _languageDAO = languageDAO;
    _personWriteDataService = personWriteDataService;
    _personImportMappingDAO = personImportMappingDAO;
    _settings = settings;
    _profileReadDataService = profileReadDataService;
    _profileWriteDataService = profileWriteDataService;
    _transactionHelper = transactionHelper;
    _personExternalIdPublisher = personExternalIdPublisher;
    _mobileLogoutService = mobileLogoutService;
    _updateHandler = updateEventHandler;
    _eventBus = jcEventBus;
    _entityService = entityService;
    _likeReadService = likeReadService;
    _likeWriteService = likeWriteService;
    _entityMemberService = entityMemberService;
    _entityMemberWorkflowImportService = entityMemberWorkflowImportService;
    _configFileService = configFileService;
    _mailManager = mailManager;
    _serverUrlUtil = serverUrlUtil;
    _registrationService = registrationService;
    _internalLinkService = internalLinkService;
    _passwordEncoder = passwordEncoder;
    _tenantIdSupplier = tenantIdSupplier;
    _userGroupMembershipsImportPublisher = userGroupMembershipsImportPublisher;
  }

  /**
   * Runs a one-person import and returns its statistics. The Boolean flags, importMode and
   * blockUser are passed on as objects: termsAccepted, sendMailToNewUser, activateNewUser,
   * reimportDeletedUser and importMode may be null to mean "not given", and replaceExistingRoles
   * may be null to leave role overriding unset.
   */
  @Override
  public ImportStatistics importPerson(
      final String externalId,
      final Map<String, String> staticAttributes,
      final ListMultimap<String, String> dynamicAttributes,
      final ImmutableSet<String> roles,
      final Boolean replaceExistingRoles,
      final Boolean termsAccepted,
      final Boolean sendMailToNewUser,
      final Boolean activateNewUser,
      final Boolean reimportDeletedUser,
      final PersonImportServiceImpl.PersonImportMode importMode,
      final Boolean blockUser,
      final List<PersonSubscriptionData> personSubscriptionData,
      final List<PersonMembershipData> personMembershipData,
      final List<UserGroupId> addedUserGroupMemberships,
      final List<UserGroupId> removedUserGroupMemberships,
      final AuthorizationCheckContext authContext) throws ServiceException {
    // Checked first, so no importer or post-processor is built and nothing is imported until
    // PROFILE_IMPORT has been checked against the caller's context.
    authContext.check(StaticAction.PROFILE_IMPORT);
    final PersonImportServiceImpl<GenericPersonImportModel> personImportService = createPersonImporter();
    initPersonImporter(externalId, staticAttributes, dynamicAttributes, roles, replaceExistingRoles, personImportService,
                       termsAccepted, sendMailToNewUser, activateNewUser,
                       reimportDeletedUser, importMode, blockUser, personSubscriptionData, personMembershipData,
                       addedUserGroupMemberships, removedUserGroupMemberships);
    final ImportStatistics statistics;
    try {
      // The data provider holds exactly one person, so the returned counts describe only that
      // person's outcome.
      statistics = personImportService.importPersons();
    } catch (final ImportException e) {
      final String message = "Import failed for person with externalID: " + externalId;
      // The ImportException is kept as the cause, so the underlying failure remains in the
      // ServiceException's stack trace.
      throw new ServiceException(message, e);
    }
    // A failure takes precedence over a skip in the message. For example, failed 0 and skipped 1
    // logs "skipped", while failed 1 and skipped 1 logs "failed". Without failures or skips, an
    // insert count above zero logs "inserted" and any other result is reported as "updated".
    if (statistics.getFailedCount() > 0 || statistics.getSkippedCount() > 0) {
      LOG.info("Import " + (statistics.getFailedCount() > 0 ? "failed" : "skipped")
               + " for person with externalID: " + externalId);
    } else {
      LOG.info("Import successfully " + (statistics.getInsertCount() > 0 ? "inserted" : "updated")
               + " person with externalID: " + externalId);
    }
    return statistics;
  }

  /**
   * A new importer is built for every call and then changed through setters in initPersonImporter.
   * Reusing one instance would carry one person's provider, flags and post-processors into the
   * next call.
   */
  @Nonnull
  private PersonImportServiceImpl<GenericPersonImportModel> createPersonImporter() {
    return new PersonImportServiceImpl<>(_personService, _updateHandler, _eventBus, _clock, _importResultMailService,
                                         _personDAO, _languageDAO, _personWriteDataService, _personImportMappingDAO,
                                         _settings, _profileReadDataService, _profileWriteDataService, _transactionHelper,
                                         _personExternalIdPublisher, _mobileLogoutService, _passwordEncoder,
                                         _tenantIdSupplier, new NonLockingImportProcessLockService());
  }

  /**
   * Wires the per-call importer. Person data, roles, the block flag and the user-group changes
   * travel in the data provider. The optional flags go through setters, and the post-processors
   * are assembled last and installed as one list.
   */
  private void initPersonImporter(
      final String externalId,
      final Map<String, String> staticAttributes, final ListMultimap<String, String> dynamicAttributes,
      final ImmutableSet<String> roles, final Boolean replaceExistingRoles,
      final PersonImportServiceImpl<GenericPersonImportModel> personImportService,
      @Nullable final Boolean termsAccepted,
      @Nullable final Boolean sendMailToNewUser,
      @Nullable final Boolean activateNewUser,
      @Nullable final Boolean reimportDeletedUser,
      @Nullable final PersonImportServiceImpl.PersonImportMode importMode,
      @Nullable final Boolean blockUser,
      final List<PersonSubscriptionData> personSubscriptionData, final List<PersonMembershipData> personMembershipData,
      final List<UserGroupId> addedUserGroupMemberships, final List<UserGroupId> removedUserGroupMemberships) {
    personImportService.setImportDataProvider(
        new GenericPersonImportDataProvider(externalId, staticAttributes, dynamicAttributes,
                                            roles,
                                            blockUser,
                                            addedUserGroupMemberships,
                                            removedUserGroupMemberships)
    );

    // Each setter is called only for a non-null argument, so a missing flag leaves the importer's
    // own default in place instead of forcing false.
    if (termsAccepted != null) {
      personImportService.setAcceptTermsForNewUser(termsAccepted);
    }
    if (activateNewUser != null) {
      personImportService.setActivateNewUser(activateNewUser);
    }
    if (reimportDeletedUser != null) {
      personImportService.setReimportDeletedUsers(reimportDeletedUser);
    }
    if (importMode != null) {
      personImportService.setImportMode(importMode);
    }

    // Each builder returns an empty list when it has nothing to do, so the combined list below
    // only ever holds processors that were requested.
    final List<SubscriptionImportPostProcessor<GenericPersonImportModel>> subscriptionsPostProcessors
        = createSubscriptionPostProcessors(personSubscriptionData);
    final List<MembershipImportPostProcessor<GenericPersonImportModel>> membershipPostProcessors
        = createMembershipPostProcessors(personMembershipData);
    final List<StaticRoleImportPostProcessor<GenericPersonImportModel>> rolePostProcessors
        = createRolePostProcessors(roles, replaceExistingRoles);
    final List<NewUserGreetingImportPostProcessor> greetingPostProcessors = createGreetingPostProcessors(sendMailToNewUser);

    // The list order is subscriptions, then memberships, then roles, then the greeting. The
    // user-group memberships processor is always appended last, even when both user-group lists
    // are empty.
    final List<? extends ImportPostProcessor<? super GenericPersonImportModel>> postProcessors =
        ImmutableList.<ImportPostProcessor<? super GenericPersonImportModel>>builder()
            .addAll(subscriptionsPostProcessors)
            .addAll(membershipPostProcessors)
            .addAll(rolePostProcessors)
            .addAll(greetingPostProcessors)
            .add(new UserGroupMembershipsImportPostProcessor(_userGroupMembershipsImportPublisher))
            .build();
    personImportService.setImportPostProcessorList(postProcessors);
  }

  /**
   * Adds a greeting processor only when sendMailToNewUser is Boolean.TRUE. Checking for null first
   * avoids unboxing a null; null and false both yield an empty list.
   */
  @Nonnull
  private List<NewUserGreetingImportPostProcessor> createGreetingPostProcessors(@Nullable Boolean sendMailToNewUser) {
    if (sendMailToNewUser != null && sendMailToNewUser) {
      return ImmutableList.of(
          new NewUserGreetingImportPostProcessor(_mailManager, _serverUrlUtil, _registrationService, _internalLinkService));
    }
    return ImmutableList.of();
  }

  /**
   * Calling equals on the constant makes the check null-safe. Only RECOMMENDED selects the
   * recommended processor; every other type, including null, falls back to the passive one.
   */
  @Nonnull
  private SubscriptionImportPostProcessor<GenericPersonImportModel> getPostProcessorForType(@Nullable final SubscriptionType type) {
    if (SubscriptionType.RECOMMENDED.equals(type)) {
      return new RecommendedSubscriptionImportPostProcessor<>(_entityService, _likeReadService, _likeWriteService, _settings);
    }
    return new PassiveSubscriptionImportPostProcessor<>(_entityService, _likeReadService, _likeWriteService, _settings);
  }

  /**
   * Builds one processor per entry, in input order, so two entries of the same type produce two
   * independent processors. An empty input gives an empty immutable list.
   */
  @Nonnull
  private List<SubscriptionImportPostProcessor<GenericPersonImportModel>> createSubscriptionPostProcessors(
      List<PersonSubscriptionData> personSubscriptionDataList) {
    return personSubscriptionDataList
        .stream()
        .map(personSubscriptionData -> {
          final SubscriptionType subscriptionType = personSubscriptionData.getSubscriptionType();
          final SubscriptionImportPostProcessor<GenericPersonImportModel> postProcessor = getPostProcessorForType(subscriptionType);
          postProcessor.setDefaultEntityIds(personSubscriptionData.getDefaultEntityIds());
          postProcessor.setEntityTypesForSubscriptions(personSubscriptionData.getFilterByEntityTypes());
          // setExclusive is called only when the entry carries a value, so a null leaves the
          // processor's own default untouched.
          Optional.ofNullable(personSubscriptionData.getExclusive())
              .ifPresent(postProcessor::setExclusive);
          return postProcessor;
        })
        .collect(ImmutableList.toImmutableList());
  }

  /**
   * Builds one fresh membership processor per entry, configured with that entry's default entities
   * and the entity types whose memberships it replaces. An empty input gives an empty list.
   */
  @Nonnull
  private List<MembershipImportPostProcessor<GenericPersonImportModel>> createMembershipPostProcessors(
      List<PersonMembershipData> personMembershipDataList) {
    return personMembershipDataList.stream()
        .map(personMembershipData -> {
          final MembershipImportPostProcessor<GenericPersonImportModel> postProcessor = new MembershipImportPostProcessor<>(
              _entityMemberService, _entityMemberWorkflowImportService, _settings);
          postProcessor.setDefaultEntityIds(personMembershipData.getDefaultEntityIds());
          postProcessor.setOverrideMembershipForEntityTypes(personMembershipData.getReplaceMembershipsForEntityTypes());
          return postProcessor;
        })
        .collect(ImmutableList.toImmutableList());
  }

  /**
   * Returns no processor only when there are no roles and replaceExistingRole is null. For
   * example, empty roles with replaceExistingRole true still produce one processor with overriding
   * set to true.
   */
  @Nonnull
  private List<StaticRoleImportPostProcessor<GenericPersonImportModel>> createRolePostProcessors(
      final Set<String> roles,
      final Boolean replaceExistingRole) {
    if (roles.isEmpty() && replaceExistingRole == null) {
      return ImmutableList.of();
    } else {
      final StaticRoleImportPostProcessor<GenericPersonImportModel> staticRoleImportPostProcessor = new StaticRoleImportPostProcessor<>(
          _personRoleService, _configFileService, _settings);
      // The role set is not handed to this processor directly; it is given its own
      // GenericRoleImportDataProvider instead.
      staticRoleImportPostProcessor.setImportDataProvider(new GenericRoleImportDataProvider());
      // When the flag is null, the processor keeps its default override behaviour.
      if (replaceExistingRole != null) {
        staticRoleImportPostProcessor.setOverrideExisting(replaceExistingRole);
      }
      return ImmutableList.of(staticRoleImportPostProcessor);
    }
  }
}
