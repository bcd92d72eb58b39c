/*
 * Builds viewer-specific profile views and manages a profile's dynamic attribute sections and its
 * image. Reads first work out which sections and attributes a viewer may see. They match the
 * configured visible-for role names against the viewer's roles and the available-for names against
 * the profile's roles, then hand that filtered configuration to the data service so only those
 * attributes are loaded, deleted or replaced. Writes check PERSON_EDIT first and gather every
 * validation problem into a name-keyed multimap. They throw one ProfileValidationException after
 * all checks, and only then store data and post a change event. Image upload validates type, size
 * and pixel count before storing the file and recording it on the person.
 */
package de.braretix.onx.profile.business.impl;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.server.util.StorageServerUtil;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.NameSettingsBean;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributePeriod;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfilePersonalData;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.profile.model.ProfileValidationErrorCode;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.util.shared.Lists;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring singleton whose constructor takes most collaborators. Three are field-injected after
 * construction, so they are still null inside the constructor and may only be used from the
 * methods.
 */
@Service
@ParametersAreNonnullByDefault
public class ProfileServiceImpl implements ProfileService {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileServiceImpl.class);

    /**
     * Actions checked together against one profile in getProfileById; the result of that check
     * becomes the Profile's action set, telling the client which of these operations the viewer
     * may perform.
     */
    private static final ImmutableSet<? extends Action> PROFILE_CHECK_ACTIONS =
            ImmutableSet.of(StaticAction.PERSON_EDIT, StaticAction.PERSON_EDIT_IMAGE, StaticAction.PERSON_ADD_CONTACT,
                    StaticAction.PERSON_REMOVE_CONTACT, StaticAction.PERSON_REMOVE_INVITATION,
                    StaticAction.PERSON_DELETE, StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD,
                    StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS, StaticAction.PERSON_BLOCK,
                    StaticAction.PERSON_ACTIVATE);

    /**
     * Empty explicit role set passed to the person-independent context when working out which
     * roles a profile holds, so only the profile's own authorities count.
     */
    private static final ImmutableSet<Role> NO_ROLES = ImmutableSet.of();
    /**
     * Default modules with no sections. Returned for ids that have no profile item, and used as a
     * fallback configuration when filtering attributes, so a viewer then sees no attributes.
     */
    private static final ProfileAttributesConfiguration EMPTY_ATTRIBUTES_CONFIGURATION =
            new ProfileAttributesConfiguration(ProfileAttributesConfiguration.DEFAULT_PROFILE_MODULES,
                    ImmutableList.of());

    /**
     * Field-injected; used for the chat app lookup, the not-logged-in registration context, the
     * person-independent context and the synthetic logged-in context.
     */
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;
    
    @Autowired 
    private PersonValidator _personValidator;

    @Autowired
    private AppConfigService _appConfigService;

    private final PersonService _personService;
    private final ProfileReadWriteDataService _profileReadWriteDataService;
    private final TransactionHelper _transactionHelper;
    private final PersonRoleService _personRoleService;
    private final ItemService _itemService;
    private final StorageServerHelper _storageServerHelper;
    /**
     * Lower-case file extensions accepted for profile image uploads; isContentTypeAcceptable
     * lower-cases the extension before looking it up, so entries must stay lower case.
     */
    private final ImmutableSet<String> _acceptableImageUploadTypes;
    private final Settings _settings;
    private final JCEventBus _eventBus;
    private final ConfigFileService _configFileService;
    private final PersonSettingService _personSettingService;
    private final ProfileTeaserService _profileTeaserService;
    private final PersonReadWriteDataService _personReadWriteDataService;
    private final Clock _clock;

    @Autowired
    public ProfileServiceImpl(
            PersonService personService,
            ProfileReadWriteDataService profileReadWriteDataService,
            PersonRoleService personRoleService,
            ItemService itemService,
            TransactionHelper transactionHelper,
            StorageServerHelper storageServerHelper,
            Settings settings,
            JCEventBus eventBus,
            ConfigFileService configFileService,
            PersonSettingService personSettingService,
            ProfileTeaserService profileTeaserService,
            PersonReadWriteDataService personReadWriteDataService,
            Clock clock) {
        _personService = personService;
        _profileReadWriteDataService = profileReadWriteDataService;
        _personRoleService = personRoleService;
        _itemService = itemService;
        _transactionHelper = transactionHelper;
        _storageServerHelper = storageServerHelper;
        _settings = settings;
        // Fixed list; no setting or constructor argument changes it.
        _acceptableImageUploadTypes = ImmutableSet.of( "jpg", "jpe", "jpeg", "jfif", "jfif-tbnl", "gif", "png");
        _eventBus = eventBus;
        _configFileService = configFileService;
        _personSettingService = personSettingService;
        _profileTeaserService = profileTeaserService;
        _personReadWriteDataService = personReadWriteDataService;
        _clock = clock;
    }

    /**
     * Returns null when no person exists for the id. A deleted person gets a fixed placeholder
     * profile. Otherwise names and logo come from the teaser for every viewer, while titles,
     * attributes, time zone and birthday are filled only when the viewer holds the read role for
     * this profile.
     */
    @Override
    public Profile getProfileById(final ProfileId profileId, final AuthorizationCheckContextWithUserId authContext) {
        DBPerson person = _personService.getPersonById(profileId.asPersonId());
        if (person == null) {
            return null;
        }
        PersonTeaserModel teaser = _profileTeaserService.getPersonTeaserModelByDBPerson(person, authContext);

        // Visibility decides whether titles, dynamic attributes, time zone and birthday are
        // exposed; an invisible profile still shows names, image and roles.
        final boolean visible = authContext.may(ProfileReadRole.of(profileId));

        // Matching positions with the full constructor call below, the placeholder is inactive,
        // not blocked, deleted, not visible, has no allowed actions, no editable roles, no
        // attributes, the no-logo flag set, birthday visibility NONE, no time zone and unaccepted
        // image terms.
        if (person.isDeleted()) {
            return new Profile(profileId,
                    null,
                    "Deleted",
                    "Profile",
                    null,
                    "Deleted Profile",
                    ImageUrlUtil.getFullOriginalUserImageUrl(null),
                    ImmutableSet.<PersonRole>of(),
                    false,
                    false,
                    true,
                    false,
                    ImmutableSet.<Action>of(),
                    false,
                    null,
                    true,
                    null,
                    BirthdayVisibility.NONE,
                    null,
                    false);
        }

        // Stays null for invisible profiles; getVisibleAttributesById repeats the same read-role
        // check before loading.
        ProfileAttributes profileAttributes = null;
        if (visible) {
            profileAttributes = getVisibleAttributesById(profileId, authContext);
        }

        // One permission lookup feeds both the visible-role and the editable-role computation, so
        // the hidden-role rule is applied the same way to both.
        final ImmutableSet<Action> allowedActions = getAllowedRoleActionsForProfile(profileId, authContext);
        final ImmutableSet<PersonRole> visibleRoles =
                getVisibleRoles(_personRoleService.getPersonRoles(profileId.asPersonId()), allowedActions);
        final ImmutableSet<PersonRole> editableRoles = getEditableRoles(allowedActions);

        // Read for every non-deleted profile, visible or not.
        boolean hasAcceptedProfileImageLegalTerms =
                _personSettingService.getSettings(person.getId()).isAcceptedProfileImageLegalTerms();

        // Field keys listed in the hidden-person-fields setting suppress the time zone and
        // birthday for every viewer, even when the profile is visible.
        ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
        String title = visible ? person.getTitle() : null;
        String additionalTitle = visible ? person.getAdditionalTitle() : null;

        final TimeZone timeZone;
        if (!visible || hiddenFields.contains("person.timezone")) {
            timeZone = null;
        } else {
            // A person without a stored time zone gets the configured default, so a visible,
            // non-hidden profile never reports a null time zone unless the default itself is null.
            timeZone = MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone());
        }

        Birthday birthday = null;
        BirthdayVisibility birthdayVisibility = null;
        // Birthday and its visibility are only read for visible profiles; otherwise both stay null
        // rather than falling back to NONE as in the deleted case.
        if (visible && !hiddenFields.contains("person.birthday")) {
            birthdayVisibility = person.getBirthdayVisibility();
            birthday = Birthday.create(person.getBirthday(), birthdayVisibility);
        }

        // The no-logo flag is derived from the teaser logo, and the editable-roles flag is true
        // when the viewer may modify at least one role.
        return new Profile(profileId,
                title,
                teaser.getFirstname(),
                teaser.getLastname(),
                additionalTitle,
                teaser.getFullName(),
                ImageUrlUtil.getFullOriginalUserImageUrl(teaser.getLogo()),
                visibleRoles,
                person.isActive(),
                person.isBlocked(),
                person.isDeleted(),
                visible,
                authContext.may(profileId, PROFILE_CHECK_ACTIONS),
                !editableRoles.isEmpty(),
                profileAttributes,
                teaser.getLogo() == null,
                birthday,
                birthdayVisibility,
                timeZone,
                hasAcceptedProfileImageLegalTerms);
    }

    /**
     * Two-step check: the tenant's chat app must be among the apps available to the user, and the
     * user must hold the one-to-one chat creation item role on that app. Fails early without the
     * permission check when the app is not available.
     */
    @Override
    public boolean isAllowedToStartChat(final AuthorizationCheckContextWithUserId authContext) {
        // The app id is built as the fixed prefix plus the tenant id, and is compared as an exact
        // string against each available app id's string form.
        final String chatAppId = "APP,chat_" + authContext.getTenantId().getId().toString();
        final ImmutableList<UserAppConfig> allAvailableApps = _appConfigService.getAvailableAppConfigs(
                _authorizationContextProvider.getAuthorizationContextForUser(authContext.getUserId()));

        final boolean chatVisible = allAvailableApps.stream().anyMatch(app -> app.getAppId().toString().equals(chatAppId));

        if (!chatVisible) {
            return false;
        }

        return authContext.may(de.braretix.permission.client.model.Role.itemRole("CHAT_CREATE_ONE_TO_ONE", chatAppId));
    }

    /**
     * Creates one PROFILE_MODIFY_ROLES action per configured person role name, adds
     * SEE_HIDDEN_ROLES, and asks the context which of these the viewer may perform on the profile.
     * The class filter keeps only Action instances, so anything the creator function yields that
     * is not an Action is left out.
     */
    @Nonnull
    private ImmutableSet<Action> getAllowedRoleActionsForProfile(final ProfileId profileId, final AuthorizationCheckContext authContext) {
        final ImmutableSet<Action> actions = FluentIterable
                .from(_configFileService.getConfigFile().getAllPersonRoles())
                .transform(Role.TO_NAME)
                .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction())
                .filter(Action.class)
                .append(StaticAction.SEE_HIDDEN_ROLES)
                .toSet();
        return authContext.may(profileId, actions);
    }

    /**
     * With SEE_HIDDEN_ROLES all roles are returned; otherwise roles listed as hidden in the config
     * file are removed. Example: roles {A, B}, hidden {B}, no SEE_HIDDEN_ROLES gives {A}.
     */
    @Nonnull
    private ImmutableSet<PersonRole> getVisibleRoles(final Iterable<PersonRole> roles, final ImmutableSet<Action> allowedActions) {
        if (allowedActions.contains(StaticAction.SEE_HIDDEN_ROLES)) {
            return ImmutableSet.copyOf(roles);
        }

        final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
        return FluentIterable.from(roles).filter(Predicates.not(Predicates.in(hiddenRoles))).toSet();
    }

    /**
     * Public entry to the same editable-role computation getProfileById uses for its editable
     * flag.
     */
    @Override
    public ImmutableSet<PersonRole> getEditableRolesForProfile(final ProfileId profileId, final SearchAuthorizationCheckContext authContext) {
        final ImmutableSet<Action> allowedActions = getAllowedRoleActionsForProfile(profileId, authContext);
        return getEditableRoles(allowedActions);
    }

    /**
     * Keeps each configured role whose derived modify action is in the allowed set, then applies
     * the hidden-role rule, so a hidden role is only editable by a viewer who may also see hidden
     * roles.
     */
    @Nonnull
    private ImmutableSet<PersonRole> getEditableRoles(final ImmutableSet<Action> allowedActions) {
        final Iterable<PersonRole> editableRoles = FluentIterable.from(_configFileService.getConfigFile().getAllPersonRoles())
                .filter(Predicates.compose(
                        Predicates.in(allowedActions),
                        Functions.compose(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction(), Role.TO_NAME)));
        return getVisibleRoles(editableRoles, allowedActions);
    }

    /**
     * Works with or without a tenant: a context without one is checked against a null tenant.
     * Returns the full, unfiltered configuration.
     */
    @Override
    @Nonnull
    public ProfileAttributesConfiguration getAttributesConfiguration(final AuthorizationContext authContext) throws PermissionDeniedException {
        final Optional<TenantId> optionalTenantId = authContext.getOptionalTenantId();
        final TenantId tenantId = optionalTenantId.orElse(null);
        authContext.check(tenantId, StaticAction.PROFILE_READ_ATTRIBUTES_CONFIG);
        return _profileReadWriteDataService.getAttributesConfiguration();
    }

    /**
     * A null context is replaced by the not-logged-in context. The visible configuration without a
     * profile is narrowed to attributes whose "person.dynamic." plus name key is a registration
     * field. Sections left with no attributes are dropped. Example: with only
     * "person.dynamic.company" registered, a section holding company and phone keeps just company.
     */
    @Override
    public ProfileAttributesConfiguration getAttributesConfigurationForRegistration(AuthorizationCheckContext nullableAuthCtx) throws PermissionDeniedException {
        AuthorizationCheckContext authCtx =
                nullableAuthCtx != null
                        ? nullableAuthCtx
                        : _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
        ProfileAttributesConfiguration profileAttributesCfg = getVisibleAttributesConfiguration(null, authCtx);
        ImmutableSet<String> registrationFields = ImmutableSet.copyOf(_personValidator.getRegistrationFields());
        ImmutableList.Builder<ProfileSectionConfiguration> sections = ImmutableList.builder();
        for (ProfileSectionConfiguration sectionCfg : profileAttributesCfg.getSections()) {
            ImmutableList.Builder<ProfileAttributeConfiguration> attributesBuilder = ImmutableList.builder();
            for (ProfileAttributeConfiguration attributeCfg : sectionCfg.getAttributes()) {
                if (registrationFields.contains("person.dynamic."+attributeCfg.getName())) {
                    attributesBuilder.add(attributeCfg);
                }
            }
            ImmutableList<ProfileAttributeConfiguration> attributes = attributesBuilder.build();
            if (!attributes.isEmpty()) {
                sections.add(new ProfileSectionConfiguration(
                        sectionCfg.getType(), 
                        sectionCfg.getName(), 
                        attributes, 
                        sectionCfg.getVisibleFor(),
                        sectionCfg.getAvailableFor(),
                        sectionCfg.isMultiple()));
            }
        }
        return new ProfileAttributesConfiguration(profileAttributesCfg.getModules(), sections.build());
    }

    /**
     * Order matters: permission, then validation, which throws before anything is stored, then
     * storage, then the change event, so listeners only hear about a stored configuration.
     */
    @Override
    public void setAttributesConfiguration(final ProfileAttributesConfiguration profileAttributesConfiguration, final AuthorizationCheckContext authContext) throws PermissionDeniedException {
        authContext.check(StaticAction.PROFILE_EDIT_ATTRIBUTES_CONFIG);
        validateAttributesConfiguration(profileAttributesConfiguration);
        _profileReadWriteDataService.setConfiguration(profileAttributesConfiguration);
        _eventBus.post(new ProfileAttributeConfigurationChangedEvent());
    }

    /**
     * A null or empty identifier yields NAME_REQUIRED and skips the pattern check, so at most one
     * message per call. The error key is separate from the identifier so select values can be
     * reported under their attribute's name.
     */
    private void validateProfileAttributeIdentifier(final @Nullable String identifier, final String errorKey, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (Strings.isNullOrEmpty(identifier)) {
            validationErrors.put(errorKey, new ProfileValidationErrorMessage(ProfileValidationErrorCode.NAME_REQUIRED, "Name is required!"));
            return;
        }

        if (!PROFILE_ATTRIBUTE_IDENTIFIER_PATTERN.matcher(identifier).matches()) {
            validationErrors.put(errorKey, new ProfileValidationErrorMessage(ProfileValidationErrorCode.NAME_INVALID, "Name '" + identifier + "' contains invalid characters! Only number, letters and underscore are allowed!"));
        }
    }

    /**
     * No restriction configured means nothing to check. Each unknown role name adds its own
     * ROLE_INVALID message carrying that role, so two unknown roles give two messages.
     */
    private void validateRoles(final String name, final @Nullable ImmutableSet<String> availableRoles, final ImmutableSet<String> allowedRoles, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (CollectionUtil.isEmpty(availableRoles)) {
            return;
        }
        for (final String role : availableRoles) {
            if (!allowedRoles.contains(role)) {
                validationErrors.put(name, new ProfileValidationErrorMessage(ProfileValidationErrorCode.ROLE_INVALID, "Invalid role: " + role, ImmutableMap.of("role", role)));
            }
        }
    }

    /**
     * Text types must not define values, and a configured maximum length must be positive; null
     * means no limit. Example: maxLength 0 adds MAX_LENGTH_CONFIG_INVALID.
     */
    private void validateTextAttributeConfiguration(final ProfileAttributeConfiguration attribute, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (!CollectionUtil.isEmpty(attribute.getValues())) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUES_CONFIG_NOT_ALLOWED, "Values are not allowed to be defined for attribute of type '" + attribute.getType() + "'."));
        }
        final Integer maxLength = attribute.getMaxLength();
        if (maxLength != null && maxLength <= 0) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.MAX_LENGTH_CONFIG_INVALID, "MaxLength must be greater than 0."));
        }
    }

    /**
     * Select types need a non-empty list of unique, well-formed values and must not set a maximum
     * length.
     */
    private void validateSelectAttributeConfiguration(final ProfileAttributeConfiguration attribute, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        validateAttributeHasValidUniqueValues(attribute, validationErrors);
        final Integer maxLength = attribute.getMaxLength();
        if (maxLength != null) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.MAX_LENGTH_CONFIG_NOT_ALLOWED, "MaxLength is not allowed to be defined for attribute of type '" + attribute.getType() + "'."));
        }
    }

    /**
     * Duplicates are found case-insensitively, so "Red" then "red" reports the second as
     * duplicated. Only first occurrences go through the identifier check, and all errors are keyed
     * by the attribute name.
     */
    private void validateAttributeHasValidUniqueValues(final ProfileAttributeConfiguration attribute, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableList<String> values = attribute.getValues();
        if (CollectionUtil.isEmpty(values)) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUES_CONFIG_REQUIRED, "Values have to be defined for attribute of type '" + attribute.getType() + "'."));
        } else {
            final Set<String> existsValues = new HashSet<>();
            for (final String value : values) {
                if (!existsValues.add(value.toLowerCase())) {
                    validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.DUPLICATED_DEFINITON_OF_VALUES, "Duplicate definition of value '" + value + "' are not allowed."));
                } else {
                    validateProfileAttributeIdentifier(value, attribute.getName(), validationErrors);
                }
            }
        }
    }

    /**
     * Common checks for any attribute type, then type-specific ones. isTrue treats null flags as
     * false, so only explicitly required and read-only attributes conflict. Visible-for role names
     * are checked against the known roles.
     */
    private void valideAttributeConfiguration(final ProfileSectionType sectionType, final ProfileAttributeConfiguration attribute, final ImmutableSet<String> allRoles, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (BooleanUtils.isTrue(attribute.isRequired()) && BooleanUtils.isTrue(attribute.isReadOnly())) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.READONLY_REQUIRED_ATTRIBUTE_NOT_ALLOWED, "Readonly required attributes are not allowed."));
        }
        validateProfileAttributeIdentifier(attribute.getName(), attribute.getName(), validationErrors);
        validateRoles(attribute.getName(), attribute.getVisibleFor(), allRoles, validationErrors);

        switch (attribute.getType()) {
        case TEXTAREA:
        case TEXT:
        case TEXT_PHONE:
            validateTextAttributeConfiguration(attribute, validationErrors);
            break;
        case CHECKRADIO:
        case SELECT:
            validateSelectAttributeConfiguration(attribute, validationErrors);
            break;
        case MONTH_YEAR_PERIOD:
            validateMonthYearPeriodAttributeConfiguration(attribute, sectionType, validationErrors);
            break;
        case DESCRIPTION:
            validateDescriptionAttributeConfiguration(attribute, validationErrors);
            break;
        // Types without a case here get only the common checks above.
        default:
        }
    }

    /**
     * One lower-cased name set spans all sections and attributes, so a section "Skills" and an
     * attribute "skills" anywhere else collide with ATTRIBUTE_NAME_IN_USE. All problems across all
     * sections are gathered and thrown together.
     */
    private void validateAttributesConfiguration(final ProfileAttributesConfiguration profileAttributesConfiguration) throws ProfileValidationException {
        final HashSet<String> names = Sets.newHashSet();
        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();
        // Known role names are the keys of the person and static role map, the same map used to
        // resolve configured roles when reading.
        final ImmutableSet<String> allRoles = _personRoleService.getAllPersonAndStaticRoles().keySet();
        for (final ProfileSectionConfiguration section : profileAttributesConfiguration.getSections()) {
            if (!names.add(section.getName().toLowerCase())) {
                validationErrors.put(section.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.SECTION_NAME_IN_USE, "Section name is already being used for another section or attribute."));
            }
            validateProfileAttributeIdentifier(section.getName(), section.getName(), validationErrors);
            validateRoles(section.getName(), section.getVisibleFor(), allRoles, validationErrors);
            final ImmutableList<ProfileAttributeConfiguration> attributes = section.getAttributes();
            if (attributes.size() > 0) {
                int periodFieldCount = 0;
                for (final ProfileAttributeConfiguration attribute : attributes) {
                    if (!names.add(attribute.getName().toLowerCase())) {
                        validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.ATTRIBUTE_NAME_IN_USE, "Attribute name is already being used for another section or attribute."));
                    }
                    valideAttributeConfiguration(section.getType(), attribute, allRoles, validationErrors);
                    if (attribute.getType() == ProfileAttributeType.MONTH_YEAR_PERIOD) {
                        periodFieldCount++;
                    }
                }
                // A CHRONOLOGY section may hold at most one period attribute; two or more add a
                // single error under the section name.
                if (periodFieldCount > 1 && section.getType() == ProfileSectionType.CHRONOLOGY) {
                    validationErrors.put(section.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.DUPLICATED_DEFINITON_OF_PERIOD_ATTRIBUTE, "Section of type CHRONOLOGY must only have on attribute of type MONTH_YEAR_PERIOD."));
                }
            } else {
                // A section with no attributes is rejected; name and role checks for it have
                // already run.
                validationErrors.put(section.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.SECTION_NEEDS_ATTRIBUTES, "Section is empty. A section must have at least one attribute."));
            }
        }
        if (!validationErrors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }
    }

    /**
     * Description attributes need unique, well-formed values like select types. They must be
     * explicitly read-only, since a null flag counts as not read-only, and must not be searchable.
     */
    private void validateDescriptionAttributeConfiguration(final ProfileAttributeConfiguration attribute,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        validateAttributeHasValidUniqueValues(attribute, validationErrors);

        if (BooleanUtils.isNotTrue(attribute.isReadOnly())) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.ATTRIBUTE_MUST_BE_READONLY,
                    "The attribute of type '" + attribute.getType() + "' must be read only."));
        }

        if (ProfileAttributeSearchType.isSearchable(attribute)) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.ATTRIBUTE_MUST_NOT_BE_SEARCHABLE,
                    "The attribute of type '" + attribute.getType() + "' must not be searchable."));
        }
    }

    /**
     * Period attributes may set neither values nor a maximum length. Inside a CHRONOLOGY section
     * they must be explicitly required, since a null flag fails.
     */
    private void validateMonthYearPeriodAttributeConfiguration(final ProfileAttributeConfiguration attribute, final ProfileSectionType sectionType,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (!CollectionUtil.isEmpty(attribute.getValues())) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUES_CONFIG_NOT_ALLOWED, "Values are not allowed to be defined for attribute of type '" + attribute.getType() + "'."));
        }
        final Integer maxLength = attribute.getMaxLength();
        if (maxLength != null) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.MAX_LENGTH_CONFIG_NOT_ALLOWED, "MaxLength is not allowed to be defined for attribute of type '" + attribute.getType() + "'."));
        }
        if (ProfileSectionType.CHRONOLOGY.equals(sectionType) && BooleanUtils.isNotTrue(attribute.isRequired())) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.CHRONOLOGY_PERIOD_NEEDS_TO_BE_REQUIRED, "Chronology section period attribute needs to be required."));
        }
    }

    /**
     * A null multiple flag counts as single-valued, so two or more values are rejected unless the
     * configuration explicitly allows multiples.
     */
    private void validateProfileAttributeMultiplicity(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (BooleanUtils.isNotTrue(attributeCfg.isMultiple()) && attribute.getValues().size() > 1) {
            validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.MULTI_VALUES_NOT_ALLOWED, "Only one value allowed."));
        }
    }

    /**
     * Missing counts as either no attribute or an empty value list; a list holding only an empty
     * string passes this check.
     */
    private void validateRequiredProfileAttribute(final @Nullable ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        if (BooleanUtils.isTrue(attributeCfg.isRequired()) && (attribute == null || attribute.getValues().isEmpty())) {
            validationErrors.put(attributeCfg.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUE_REQUIRED, "Value is required."));
        }
    }

    /**
     * Checks one block against one section. An empty block is an error. Each attribute must belong
     * to this section in the configuration and exist there, otherwise ATTRIBUTE_NOT_EXISTS and no
     * further checks for it. Required attributes absent from the block are reported too. Example:
     * section requires "period", block holds only "company" gives VALUE_REQUIRED under "period".
     */
    private void validateAttributeBlock(final String sectionName, final ProfileAttributeBlock block, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors, final ProfileAttributesConfiguration profileAttributesConfiguration) {
        final ImmutableMap<String, String> attributesToSectionsMap = profileAttributesConfiguration.getAttributesToSectionsConfigMap();
        if (block.getAttributes().isEmpty()) {
            validationErrors.put(sectionName, new ProfileValidationErrorMessage(ProfileValidationErrorCode.EMPTY_BLOCK_NOT_ALLOWED, "Saving a empty block is not allowed."));
        }
        for (final ProfileAttribute attribute : block.getAttributes()) {
            final String sectionNameFromConfig = attributesToSectionsMap.get(attribute.getName());
            final ProfileAttributeConfiguration attributeCfg = profileAttributesConfiguration.getAttributeByName(attribute.getName());
            if (!sectionName.equals(sectionNameFromConfig) || attributeCfg == null) {
                validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.ATTRIBUTE_NOT_EXISTS, "Attribute '" + attribute.getName() +"' does not exist"));
            } else {
                validateProfileAttributeMultiplicity(attribute, attributeCfg, validationErrors);
                validateRequiredProfileAttribute(attribute, attributeCfg, validationErrors);
                validateAttributeValues(attribute, attributeCfg, validationErrors);
            }
        }
        // An unknown section skips the required check; its attributes were already reported as not
        // existing.
        final ProfileSectionConfiguration sectionByName = profileAttributesConfiguration.getSectionByName(sectionName);
        if (sectionByName != null) {
            final ImmutableSet<String> alreadyValidatedAttributesNames = FluentIterable.from(block.getAttributes()).transform(ProfileAttribute.TO_NAME).toSet();
            validateRequiredBlockAttributes(sectionByName, alreadyValidatedAttributesNames, validationErrors);
        }
    }

    /**
     * Only text, select and period types have value rules; description and other types accept any
     * values.
     */
    private void validateAttributeValues(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        switch (attributeCfg.getType()) {
        case TEXTAREA:
        case TEXT:
        case TEXT_PHONE:
            validateTextAttribute(attribute, attributeCfg, validationErrors);
            break;
        case CHECKRADIO:
        case SELECT:
            validateSelectAttribute(attribute, attributeCfg, validationErrors);
            break;
        case MONTH_YEAR_PERIOD:
            validateMonthYearPeriodAttribute(attribute, attributeCfg, validationErrors);
            break;
        default:
        }
    }

    /**
     * Passes a null attribute, so every required attribute not in the ignore set is reported
     * missing.
     */
    private void validateRequiredBlockAttributes(final ProfileSectionConfiguration sectionConfig,
            final ImmutableSet<String> attributeNamesToIgnore,
            final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableList<ProfileAttributeConfiguration> sectionAttributes = sectionConfig.getAttributes();
        for (final ProfileAttributeConfiguration attrCfg : sectionAttributes) {
            if (!attributeNamesToIgnore.contains(attrCfg.getName())) {
                validateRequiredProfileAttribute(null, attrCfg, validationErrors);
            }
        }
    }

    /**
     * Each value is checked independently, so a multi-valued period attribute can report several
     * errors.
     */
    private void validateMonthYearPeriodAttribute(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        for (final String value : attribute.getValues()) {
            validateMonthYear(attributeCfg.getName(), value, validationErrors);
        }

    }

    /**
     * Parsing failures become VALUE_INVALID with the offending string. The order check runs only
     * when the period has an end date. Example: "07/2015-02/2011", if it parses, gives
     * FROM_DATE_AFTER_TO_DATE.
     */
    private void validateMonthYear(final String name, final String periodString, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        try {
            final ProfileAttributePeriod period = ProfileAttributePeriod.fromMonthYearPeriodString(periodString);
            DateTime to = period.getTo();
            if (to != null && period.getFrom().isAfter(to)) {
                validationErrors.put(name, new ProfileValidationErrorMessage(ProfileValidationErrorCode.FROM_DATE_AFTER_TO_DATE, "From-date have not to be after to-date.", ImmutableMap.of("value", periodString)));
            }
        } catch (IllegalArgumentException e) {
            
            validationErrors.put(name, new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUE_INVALID, "Period '" + periodString + "' is invalid. Expected following pattern: mm/YYYY-{mm/YYYY|today}. E.g.: \n12/2014-today\n02/2011-07/2015", ImmutableMap.of("value", periodString)));
        }
    }

    /**
     * With no configured values any value passes. Matching is exact and case-sensitive, unlike the
     * case-insensitive duplicate check on the configuration, so "red" fails against a configured
     * "Red".
     */
    private void validateSelectAttribute(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final ImmutableList<String> allowedValues = attributeCfg.getValues();
        if (!CollectionUtil.isEmpty(allowedValues)) {
            for (final String value : attribute.getValues()) {
                if (!allowedValues.contains(value)) {
                    validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUE_INVALID, "Value '" + value + "' is not valid.", ImmutableMap.of("value", value)));
                }
            }
        }
    }

    /**
     * Length is counted in Java chars. With maxLength 5, "abcdef" (6) fails, and each too-long
     * value adds its own message.
     */
    private void validateTextAttribute(final ProfileAttribute attribute, final ProfileAttributeConfiguration attributeCfg, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors) {
        final Integer maxLength = attributeCfg.getMaxLength();
        if (maxLength != null) {
            int maxLengthValue = maxLength;
            for (final String value : attribute.getValues()) {
                if (value.length() > maxLengthValue) {
                    validationErrors.put(attribute.getName(), new ProfileValidationErrorMessage(ProfileValidationErrorCode.VALUE_TOO_LONG, "Value '" + value + "' is too long (max length: " + maxLengthValue + ").", ImmutableMap.of("maxLength", maxLength.toString(), "value", value)));
                }
            }
        }
    }

    /**
     * For a section allowing one block, compares the incoming block with what is stored. An
     * unknown section records an error and returns the block unchanged; multi-block sections pass
     * through. Stored blocks are loaded with the full configuration, so blocks the viewer cannot
     * see still count.
     */
    @Nonnull
    private ProfileAttributeBlock validateAndFixBlockMultiplicity(final ProfileId profileId, final String sectionName, final ProfileAttributeBlock block, final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors, ProfileAttributesConfiguration visibleAttributesConfiguration) {
        final ProfileSectionConfiguration sectionConfiguration = visibleAttributesConfiguration.getSectionByName(sectionName);
        if (sectionConfiguration == null) {
            validationErrors.put(sectionName, new ProfileValidationErrorMessage(ProfileValidationErrorCode.SECTION_NOT_EXISTS, "Section '" + sectionName + "' not exists."));
            return block;
        }
        if (BooleanUtils.isTrue(sectionConfiguration.isMultiple())) {
            return block;
        }
        final ImmutableSet<String> sectionNames = ImmutableSet.of(sectionName);
        final ImmutableMap<String, ProfileSection> currentBlocks = _profileReadWriteDataService.getProfileSection(profileId, sectionNames, _profileReadWriteDataService.getAttributesConfiguration());
        final ProfileSection currentSection = currentBlocks.get(sectionName);
        final ImmutableList<ProfileAttributeBlock> blocks = currentSection != null ? currentSection.getAttributeBlocks() : ImmutableList.<ProfileAttributeBlock> of();
        // Invalid when anything is stored and either there is more than one block or the single
        // block's order index differs from the incoming one. Example: stored index 3 and incoming
        // null (a new block) is invalid.
        boolean invalidOrderIndex = !blocks.isEmpty() && (blocks.size() != 1 || !Objects.equal(blocks.get(0).getOrderIndex(), block.getOrderIndex()));
        if (invalidOrderIndex) {
            final ProfileAttributeBlock currentBlock = blocks.get(0);
            // for not caring users, we replace the attributes of the existing
            // block with the user given attributes, if the existing block would
            // have no impact on the visible attributes for this viewer
            boolean useMergedAndEditedBlock =
                    blocks.size() == 1 &&
                    onlyContainsInvisibleAttributes(currentBlock, visibleAttributesConfiguration);
            if (useMergedAndEditedBlock) {
                // Taking the stored index makes the save path replace at that index instead of
                // inserting a second block.
                return new ProfileAttributeBlock(currentBlock.getOrderIndex(), block.getAttributes());
            } else {
                validationErrors.put(sectionName, new ProfileValidationErrorMessage(ProfileValidationErrorCode.TOO_MANY_SECTION_BLOCKS, "Only one section block is allowed."));
                return block;
            }
        } else {
            return block;
        }
    }

    /**
     * An empty block returns false, so an empty stored block is never taken over. Otherwise true
     * only when none of its attribute names appear in the viewer's visible configuration.
     */
    private boolean onlyContainsInvisibleAttributes(
            final ProfileAttributeBlock block,
            final ProfileAttributesConfiguration visibleAttributesConfiguration) {
        if (block.getAttributes().isEmpty()) {
            return false;
        }
        final ImmutableSet<String> visibleAttributeNames = visibleAttributesConfiguration.getAllAttributeNames();
        for (final ProfileAttribute attribute : block.getAttributes()) {
            if (visibleAttributeNames.contains(attribute.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves one block through the shared path, then reloads the section with the same visible
     * configuration and returns the block whose order index was just written. Each step that finds
     * nothing throws IllegalStateException.
     */
    @Override
    public ProfileAttributeBlock saveProfileAttributeBlock(final ProfileId profileId, final String sectionName, final ProfileAttributeBlock block, final AuthorizationContext authContext) throws PermissionDeniedException, ProfileValidationException {
        ProfileAttributesConfiguration visibleAttributesConfiguration = getVisibleAttributesConfiguration(profileId, authContext);
        final ImmutableMap<String, Integer> newOrderIndexes = internalSaveProfileAttributeBlocks(profileId, ImmutableMap.of(sectionName, block), visibleAttributesConfiguration, authContext);
        final Integer newOrderIndex = newOrderIndexes.get(sectionName);
        if (newOrderIndex == null) {
            throw new IllegalStateException("Could not save the profile attributes");
        }
        final ImmutableSet<String> sectionNames = ImmutableSet.of(sectionName);
        final ImmutableMap<String, ProfileSection> loadedSections = _profileReadWriteDataService.getProfileSection(profileId, sectionNames, visibleAttributesConfiguration);
        final ProfileSection profileSection = loadedSections.get(sectionName);
        if (profileSection == null) {
            throw new IllegalStateException("Can't load section of newly created profile attribute block");
        }
        for (final ProfileAttributeBlock loadedBlock : profileSection.getAttributeBlocks()) {
            if (Objects.equal(loadedBlock.getOrderIndex(), newOrderIndex)) {
                return loadedBlock;
            }
        }
        throw new IllegalStateException("Can't load newly created profile attribute block");
    }


    /**
     * Whole-section update path. Order: edit permission, read-only guard on the raw input, load
     * the existing visible section, merge by order index and attribute name, validate the merged
     * result, save the section, post the event. Merging before validation lets required checks see
     * values that were not resent.
     */
    @Override
    public void updateProfileAttributeSection(ProfileId profileId, String sectionName,
            ImmutableList<ProfileAttributeBlock> updatedBlocks, AuthorizationCheckContextWithUserId authContext) {

        authContext.check(profileId, StaticAction.PERSON_EDIT);
        validateNoReadOnlyAttributesAreUpdated(profileId, sectionName, authContext, updatedBlocks);

        // getProfileSection also checks the read role, so the caller must be able to read the
        // profile as well as edit it.
        final ProfileSection existingSection = getProfileSection(profileId, sectionName, authContext);
        final ImmutableList<ProfileAttributeBlock> mergedBlocks =
                existingSection == null
                        ? updatedBlocks
                        : mergeBlocks(existingSection.getAttributeBlocks(), updatedBlocks);

        checkProfileSectionValid(profileId, sectionName, mergedBlocks, authContext);
        _profileReadWriteDataService.saveProfileSection(profileId, sectionName, mergedBlocks);
        _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
    }

    /**
     * An unknown section throws. Tenant managers may touch read-only attributes. For others, any
     * attribute marked read-only in the section's visible configuration rejects the whole update,
     * whereas the block save path drops such attributes instead.
     */
    private void validateNoReadOnlyAttributesAreUpdated(ProfileId profileId, String sectionName,
            AuthorizationCheckContextWithUserId authContext, ImmutableList<ProfileAttributeBlock> updatedBlocks) {
        final ProfileAttributesConfiguration config = getVisibleAttributesConfiguration(profileId, authContext);
        final ProfileSectionConfiguration sectionConfig = config.getSectionByName(sectionName);

        if (sectionConfig == null) {
            throw new IllegalStateException("Trying to update a section that does not exist.");
        }

        final boolean isManager = authContext.may(authContext.getTenantId(), StaticPermissionAction.MANAGE);
        final ImmutableSet<String> readOnlyAttributes = isManager ? ImmutableSet.of() :
                sectionConfig.getAttributes().stream()
                        .filter(attributeConfig -> Boolean.TRUE.equals(attributeConfig.isReadOnly()))
                        .map(ProfileAttributeConfiguration::getName)
                .collect(ImmutableSet.toImmutableSet());

        final boolean updatedBlocksContainReadOnlyAttributes = updatedBlocks.stream()
                .flatMap(block -> block.getAttributes().stream().map(ProfileAttribute::getName))
                .anyMatch(readOnlyAttributes::contains);

        if (updatedBlocksContainReadOnlyAttributes) {
            throw new IllegalStateException("Trying to update readOnly attribute.");
        }
    }

    /**
     * Merges block by block on order index. Example: existing {0, 1} and updated {1, 2} keep 0,
     * merge 1 and add 2. Blocks that merge to nothing are dropped from the result.
     */
    @Nonnull
    private ImmutableList<ProfileAttributeBlock> mergeBlocks(ImmutableList<ProfileAttributeBlock> existingBlocks,
            ImmutableList<ProfileAttributeBlock> updatedBlocks) {
        final Map<Integer, ProfileAttributeBlock> updatedBlocksByIndex = Lists.toMap(updatedBlocks, ProfileAttributeBlock::getOrderIndex);
        final Map<Integer, ProfileAttributeBlock> existingBlocksByIndex = Lists.toMap(existingBlocks, ProfileAttributeBlock::getOrderIndex);
        final Set<Integer> allBlockIndices = Sets.union(
                existingBlocksByIndex.keySet(),
                updatedBlocksByIndex.keySet());

        return allBlockIndices.stream()
                .map(index -> mergeBlock(existingBlocksByIndex.get(index), updatedBlocksByIndex.get(index)))
                .filter(java.util.Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * An updated attribute replaces the existing one of the same name, and names present only in
     * the existing block are kept. Attributes without a non-empty value are dropped, so sending an
     * attribute with [] or [""] clears it. A block left with no attributes returns null and
     * disappears from the section.
     */
    @CheckForNull
    private ProfileAttributeBlock mergeBlock(@Nullable ProfileAttributeBlock existingBlock,
            @Nullable ProfileAttributeBlock updatedBlock) {
        if (existingBlock == null) {
            return updatedBlock;
        }
        if (updatedBlock == null) {
            return existingBlock;
        }

        final Integer existingIndex = existingBlock.getOrderIndex();
        final Integer updatedIndex = updatedBlock.getOrderIndex();
        // Guards direct calls; mergeBlocks only pairs blocks found under the same index.
        if (!Objects.equal(existingIndex, updatedIndex)) {
            throw new IllegalStateException("Trying to merge two blocks with different indices!");
        }

        final ImmutableList<ProfileAttribute> existingAttributes = existingBlock.getAttributes();
        final ImmutableList<ProfileAttribute> updatedAttributes = updatedBlock.getAttributes();

        final Map<String, ProfileAttribute> existingAttributesByName = Lists.toMap(existingAttributes, ProfileAttribute::getName);
        final Map<String, ProfileAttribute> updatedAttributesByName = Lists.toMap(updatedAttributes, ProfileAttribute::getName);

        final Set<String> allAttributeNames = Sets.union(
                existingAttributesByName.keySet(),
                updatedAttributesByName.keySet());

        final ImmutableList<ProfileAttribute> mergedAttributes = allAttributeNames.stream()
                .map(name -> MoreObjects.firstNonNull(
                        updatedAttributesByName.get(name),
                        existingAttributesByName.get(name)))
                .filter(this::hasValues)
                .collect(ImmutableList.toImmutableList());

        return mergedAttributes.size() == 0 ? null : new ProfileAttributeBlock(existingIndex, mergedAttributes);
    }

    /**
     * True when at least one value is a non-empty string; [] and [""] both give false.
     */
    private boolean hasValues(ProfileAttribute attribute) {
        return attribute.getValues().stream().anyMatch(val -> !val.isEmpty());
    }

    /**
     * Unknown sections and too many blocks throw IllegalArgumentException before attribute checks.
     * Only an explicit false multiple flag limits the block count here, so a null flag allows
     * several blocks. Attribute errors from all blocks are thrown together.
     */
    private void checkProfileSectionValid(ProfileId profileId, String sectionName,
            ImmutableList<ProfileAttributeBlock> blocks, AuthorizationCheckContext authContext)
            throws ProfileValidationException, IllegalArgumentException
    {
        final ProfileAttributesConfiguration config = getVisibleAttributesConfiguration(profileId, authContext);
        final ProfileSectionConfiguration sectionConfig = config.getSectionByName(sectionName);
        if (sectionConfig == null) {
            throw new IllegalArgumentException("Section " + sectionName + " does not exist.");
        }

        if (Boolean.FALSE.equals(sectionConfig.isMultiple()) && blocks.size() > 1) {
            throw new IllegalArgumentException("Section " + sectionName + " can't have multiple blocks!");
        }

        final ArrayListMultimap<String, ProfileValidationErrorMessage> errors = ArrayListMultimap.create();
        blocks.forEach(block -> validateAttributeBlock(sectionName, block, errors, config));
        if (!errors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(errors));
        }
    }

    /**
     * Uses the registration configuration, so only attributes that are registration fields can be
     * saved this way.
     */
    @Override
    public void saveProfileAttributeBlocksFromRegistration(final ProfileId profileId, final ImmutableMap<String, ProfileAttributeBlock> blocks, final AuthorizationContext authContext) throws PermissionDeniedException, ProfileValidationException {
        final ProfileAttributesConfiguration registrationAttributesConfiguration = getAttributesConfigurationForRegistration(authContext);
        internalSaveProfileAttributeBlocks(profileId, blocks, registrationAttributesConfiguration, authContext);
    }

    /**
     * Shared save path. Checks edit permission, validates and fixes blocks, then drops read-only
     * attributes unless the viewer manages the tenant. Blocks are written in one transaction, and
     * the change event is posted after it returns. A block with an order index has its visible,
     * writable attributes at that index deleted first, then is reinserted, so an update is delete
     * plus insert. Returns the stored order index per section.
     */
    @Nonnull
    private ImmutableMap<String, Integer> internalSaveProfileAttributeBlocks(final ProfileId profileId,
            final ImmutableMap<String, ProfileAttributeBlock> blocks,
            final ProfileAttributesConfiguration visibleAttributesConfiguration,
            final AuthorizationContext authContext) throws PermissionDeniedException, ProfileValidationException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        final ImmutableMap<String, ProfileAttributeBlock> blocksFixed = validateAttributeBlocks(profileId, blocks, visibleAttributesConfiguration);

        // Computed once so the read-only filter and the delete step agree on what a manager may
        // touch.
        final boolean isManager = authContext.may(authContext.getTenantId(), StaticPermissionAction.MANAGE);
        HashMap<String, ProfileAttributeBlock> blocksFiltered = new HashMap<>();
        for (final Map.Entry<String, ProfileAttributeBlock> sectionBlock : blocksFixed.entrySet()) {
            final ProfileAttributeBlock blockFiltered = filterReadOnlyAttributes(sectionBlock.getValue(), visibleAttributesConfiguration, isManager);
            // Reached only after validation passed, so a block of only read-only attributes fails
            // with IllegalArgumentException rather than a validation error.
            if (blockFiltered.getAttributes().isEmpty()) {
                throw new IllegalArgumentException("You cannot save a block that only contains read-only attributes");
            }
            blocksFiltered.put(sectionBlock.getKey(),blockFiltered);
        }

        // Sections are written in HashMap order; each section is independent, and the person's
        // modify date moves in the same transaction as the attribute writes.
        final ImmutableMap<String, Integer> newOrderIndexes = _transactionHelper.doInTransaction(status -> {
            final ImmutableMap.Builder<String, Integer> resultBuilder = ImmutableMap.builder();
            for (final Map.Entry<String, ProfileAttributeBlock> sectionBlockEntry : blocksFiltered.entrySet()) {
                final String sectionName = sectionBlockEntry.getKey();
                final ProfileAttributeBlock block = sectionBlockEntry.getValue();
                final Integer orderIndex = block.getOrderIndex();
                if (orderIndex != null) {
                    _profileReadWriteDataService.deleteVisibleAndWritableProfileBlockAttributes(profileId, sectionName, visibleAttributesConfiguration, orderIndex, isManager);
                }

                // A new block has a null index, so nothing is deleted and the data service assigns
                // the index it returns.
                final int dbOrderIndex = _profileReadWriteDataService.insertProfileAttributeBlock(profileId, sectionName, block);
                resultBuilder.put(sectionName, dbOrderIndex);
            }
            // update the person's last modify date
            _personReadWriteDataService.updatePersonModifyDate(profileId.asPersonId(), _clock.nowDate());
            return resultBuilder.build();
        });
        _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
        return newOrderIndexes;
    }

    /**
     * Fixes multiplicity before validating, so a block that took over a stored block's index is
     * what gets checked and saved. Errors from every section are collected and thrown once; the
     * fixed blocks are returned only when there are none.
     */
    @Nonnull
    private ImmutableMap<String, ProfileAttributeBlock> validateAttributeBlocks(final ProfileId profileId, final ImmutableMap<String, ProfileAttributeBlock> blocks, final ProfileAttributesConfiguration visibleAttributesConfiguration) throws ProfileValidationException {
        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();
        final ImmutableMap.Builder<String, ProfileAttributeBlock> fixedAttributeBlocks = ImmutableMap.builder();
        for (Map.Entry<String, ProfileAttributeBlock> sectionBlock : blocks.entrySet()) {
            final String sectionName = sectionBlock.getKey();
            final ProfileAttributeBlock fixedBlock = validateAndFixBlockMultiplicity(profileId, sectionName, sectionBlock.getValue(), validationErrors, visibleAttributesConfiguration);
            validateAttributeBlock(sectionName, fixedBlock, validationErrors, visibleAttributesConfiguration);
            fixedAttributeBlocks.put(sectionName, fixedBlock);
        }
        if (!validationErrors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }
        return fixedAttributeBlocks.build();
    }

    /**
     * Returns errors instead of throwing. Sections in the registration configuration that the
     * input leaves out are still checked for required attributes, so a registration missing a
     * required section reports each required attribute.
     */
    @Override
    public ImmutableListMultimap<String, ProfileValidationErrorMessage> validateRegistrationProfileAttributes(final ImmutableMap<String, ProfileAttributeBlock> blocks) {
        final ProfileAttributesConfiguration attributesConfiguration = getAttributesConfigurationForRegistration(null);
        final ArrayListMultimap<String, ProfileValidationErrorMessage> result = ArrayListMultimap.create();
        for (Map.Entry<String, ProfileAttributeBlock> sectionBlock: blocks.entrySet()) {
            validateAttributeBlock(sectionBlock.getKey(), sectionBlock.getValue(), result, attributesConfiguration);
        }
        for (ProfileSectionConfiguration sectionConfig : attributesConfiguration.getSections()) {
            if (!blocks.containsKey(sectionConfig.getName())) {
                validateRequiredBlockAttributes(sectionConfig, ImmutableSet.of(), result);
            }
        }
        return ImmutableListMultimap.copyOf(result);
    }

    /**
     * Keeps an attribute only if it appears in the visible configuration and the viewer is a
     * manager or the attribute is not explicitly read-only. Attributes unknown to that
     * configuration are dropped without an error. The order index is kept.
     */
    @Nonnull
    private ProfileAttributeBlock filterReadOnlyAttributes(final ProfileAttributeBlock block, final ProfileAttributesConfiguration visibleAttributesConfiguration, final boolean isManager) {
        final ImmutableList<ProfileAttribute> attributesFiltered = FluentIterable.from(block.getAttributes()).filter(new NullIsFalsePredicate<ProfileAttribute>() {

            @Override
            protected boolean applySafe(final ProfileAttribute attribute) {
                final ProfileAttributeConfiguration attributeCfg = visibleAttributesConfiguration.getAttributeByName(attribute.getName());
                return attributeCfg != null && (isManager || BooleanUtils.isNotTrue(attributeCfg.isReadOnly()));
            }
        }).toList();
        final ProfileAttributeBlock blockFiltered = new ProfileAttributeBlock(block.getOrderIndex(), attributesFiltered);
        return blockFiltered;
    }

    /**
     * Maps each section, attribute and select value to its own name as default text, except period
     * attributes, which map to "Period". A later entry with the same key overwrites an earlier
     * one. The whole map sits under the "profileAttribute" key.
     */
    @Override
    public ImmutableMap<String, Object> getProfileAttributesDefaultTranslations() {
        final HashMap<String, String> result = Maps.newHashMap();
        final ProfileAttributesConfiguration config = _profileReadWriteDataService.getAttributesConfiguration();
        for (final ProfileSectionConfiguration section : config.getSections()) {
            result.put(section.getName(), section.getName());
            for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                if (attribute.getType() == ProfileAttributeType.MONTH_YEAR_PERIOD) {
                    result.put(attribute.getName(), "Period");
                } else {
                    result.put(attribute.getName(), attribute.getName());
                }
                final ImmutableList<String> values = attribute.getValues();
                if (!CollectionUtil.isEmpty(values)) {
                    for (final String value : values) {
                        result.put(value, value);
                    }
                }
            }
        }
        return ImmutableMap.of("profileAttribute", result);
    }

    /**
     * Tags which configured list a role came from when collecting roles for authority checks.
     */
    private enum RoleConfigType {
        VISIBLE_FOR, AVAILABLE_FOR
    }

    /**
     * Resolves names through the role map. Unknown names map to null and are filtered out, so they
     * neither fail nor grant anything.
     */
    @Nonnull
    private ImmutableSet<Role> toRoleSet(@Nullable final ImmutableSet<String> roles, final ImmutableMap<String,? extends Role> allPersonAndStaticRoles) {
        if (CollectionUtil.isEmpty(roles)) {
            return ImmutableSet.of();
        } else {
            return FluentIterable.from(roles).transform(Functions.<String, Role> forMap(allPersonAndStaticRoles, null)).filter(Predicates.notNull()).toSet();
        }
    }

    /**
     * Collects every role named anywhere in the configuration, at section or attribute level,
     * split by list type; the set multimap removes duplicates.
     */
    @Nonnull
    private ImmutableSetMultimap<RoleConfigType, Role> getConfiguredRolesFromConfig(final ProfileAttributesConfiguration configuration) {
        final ImmutableSetMultimap.Builder<RoleConfigType, Role> builder = ImmutableSetMultimap.builder();
        final ImmutableMap<String, ? extends Role> allPersonAndStaticRoles = _personRoleService.getAllPersonAndStaticRoles();
        for (final ProfileSectionConfiguration section : configuration.getSections()) {
            builder.putAll(RoleConfigType.VISIBLE_FOR, toRoleSet(section.getVisibleFor(), allPersonAndStaticRoles));
            builder.putAll(RoleConfigType.AVAILABLE_FOR, toRoleSet(section.getAvailableFor(), allPersonAndStaticRoles));
            for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                builder.putAll(RoleConfigType.VISIBLE_FOR, toRoleSet(attribute.getVisibleFor(), allPersonAndStaticRoles));
                builder.putAll(RoleConfigType.AVAILABLE_FOR, toRoleSet(attribute.getAvailableFor(), allPersonAndStaticRoles));
            }
        }
        return builder.build();
    }

    /**
     * No restriction means allowed; otherwise one shared name is enough. Example: needed {hr,
     * admin} and roles {admin} gives true.
     */
    private boolean isNeededRolesFulfilled(final @Nullable ImmutableSet<String> neededRoles, final ImmutableSet<String> roles) {
        if (CollectionUtil.isEmpty(neededRoles)) {
            return true;
        }
        return !Sets.intersection(neededRoles, roles).isEmpty();
    }

    /**
     * Visible-for names are matched against the viewer's roles and available-for names against the
     * profile's roles. A section must pass both before its attributes are tested the same way, and
     * sections left without attributes are dropped.
     */
    @Nonnull
    private ProfileAttributesConfiguration filterRolesSectionAndAttributes(final ImmutableSet<Role> profileRoles, final ImmutableSet<Role> viewerRoles, final ProfileAttributesConfiguration config) {
        final ImmutableList.Builder<ProfileSectionConfiguration> sectionBuilder = ImmutableList.builder();
        final ImmutableSet<String> viewerRolenames = FluentIterable.from(viewerRoles).transform(Role.TO_NAME).toSet();
        final ImmutableSet<String> profileRolenames = FluentIterable.from(profileRoles).transform(Role.TO_NAME).toSet();
        for (final ProfileSectionConfiguration section : config.getSections()) {
            if (isNeededRolesFulfilled(section.getVisibleFor(), viewerRolenames) && isNeededRolesFulfilled(section.getAvailableFor(), profileRolenames)) {
                final ImmutableList.Builder<ProfileAttributeConfiguration> attributeBuilder = ImmutableList.builder();
                for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                    if (isNeededRolesFulfilled(attribute.getVisibleFor(), viewerRolenames) && isNeededRolesFulfilled(attribute.getAvailableFor(), profileRolenames)) {
                        attributeBuilder.add(attribute);
                    }
                }
                final ImmutableList<ProfileAttributeConfiguration> visibleAttributes = attributeBuilder.build();
                if (!visibleAttributes.isEmpty()) {
                    sectionBuilder.add(new ProfileSectionConfiguration(
                            section.getType(), 
                            section.getName(), 
                            visibleAttributes, 
                            section.getVisibleFor(),
                            section.getAvailableFor(),
                            section.isMultiple()));
                }
            }
        }
        return new ProfileAttributesConfiguration(config.getModules(),sectionBuilder.build());
    }

    /**
     * With an id, delegates to the batch method. Without one, as during registration, both role
     * sets are asked of the given context with no item, so available-for restrictions are judged
     * against the caller's own authorities.
     */
    @Override
    public ProfileAttributesConfiguration getVisibleAttributesConfiguration(final ProfileId id, final AuthorizationCheckContext authContext) {
        if (id != null) {
            return getVisibleAttributesConfigurations(ImmutableSet.of(id), authContext).get(id);
        }
        final ProfileAttributesConfiguration allConfiguration = _profileReadWriteDataService.getAttributesConfiguration();
        final ImmutableSetMultimap<RoleConfigType, Role> configuredRoles = getConfiguredRolesFromConfig(allConfiguration);
        final ImmutableSet<Role> visibleForRoles = configuredRoles.get(RoleConfigType.VISIBLE_FOR);
        final ImmutableSet<Role> availableForRoles = configuredRoles.get(RoleConfigType.AVAILABLE_FOR);
        return filterRolesSectionAndAttributes(authContext.hasAuthorities(null, availableForRoles), authContext.hasAuthorities(null, visibleForRoles),  allConfiguration);
    }

    /**
     * Loads items, configuration and configured role sets once for all ids. For each profile, the
     * viewer's matching visible-for roles come from the caller's context, and the profile's
     * matching available-for roles come from the person-independent context for that profile's
     * person. Ids without a profile item map to the empty configuration, so every requested id
     * gets an entry.
     */
    @Override
    public ImmutableMap<ProfileId, ProfileAttributesConfiguration> getVisibleAttributesConfigurations(final Set<ProfileId> ids, final AuthorizationCheckContext authContext) {
        final ImmutableMap<ProfileId, ProfileItem> profiles = FluentIterable.from(_itemService.getByIds(ids).values())
                .filter(ProfileItem.class).uniqueIndex(ProfileItem.TO_ID);
        final ProfileAttributesConfiguration allConfiguration = _profileReadWriteDataService.getAttributesConfiguration();
        final ImmutableSetMultimap<RoleConfigType, Role> configuredRoles = getConfiguredRolesFromConfig(allConfiguration);
        final ImmutableSet<Role> visibleForRoles = configuredRoles.get(RoleConfigType.VISIBLE_FOR);
        final ImmutableSet<Role> availableForRoles = configuredRoles.get(RoleConfigType.AVAILABLE_FOR);
        final PersonIndependentAuthorizationContext commonContext = _authorizationContextProvider.getPersonIndependentAuthorizationContext();

        return FluentIterable.from(ids).toMap(new NullPermeableFunction<ProfileId, ProfileAttributesConfiguration>() {
            
            @Override
            protected ProfileAttributesConfiguration applySafe(final ProfileId id) {
                final ProfileItem profile = profiles.get(id);
                return profile != null ? filterRolesSectionAndAttributes(commonContext.hasAuthorities(profile, profile.getPerson(), NO_ROLES, availableForRoles), authContext.hasAuthorities(profile, visibleForRoles), allConfiguration) : EMPTY_ATTRIBUTES_CONFIGURATION;
            }
        }); 
    }

    /**
     * Returns null instead of throwing when the viewer may not read the profile.
     */
    @Override
    public ProfileAttributes getVisibleAttributesById(final ProfileId profileId, final AuthorizationCheckContext authContext) {
        if (!authContext.may(ProfileReadRole.of(profileId))) {
            return null;
        }
        return _profileReadWriteDataService.getProfileAttributesByProfileId(profileId, getVisibleAttributesConfiguration(profileId, authContext));
    }

    /**
     * Flow: the profile item must exist, the viewer needs one of the edit actions, and the image
     * must pass validation. The file is stored under a random name keeping the original extension,
     * with the format taken from the content type or else from the filename. A failed store throws
     * ServiceException. The old image is deleted only after the new one is recorded.
     */
    @Override
    public void saveProfileImage(final ProfileId profileId, final MultipartFile image, final AuthorizationCheckContext authContext) throws PermissionDeniedException, InvalidIdServiceException, IOException {
        final PersonId personId = profileId.asPersonId();

        final ProfileItem profileItem = InvalidIdServiceException
                .check(_personService.getProfileItemByPersonId(personId));

        authContext.check(profileItem, ImmutableSet.of(StaticAction.PERSON_EDIT, StaticAction.PERSON_EDIT_IMAGE));

        validateProfileImage(image);

        final DBPerson person = profileItem.getPerson();
        final String oldImage = person.getImage();

        final String ext = _storageServerHelper.getExtension(image.getOriginalFilename());
        final String filename = StorageServerUtil.createRandomFilenameOfProfileImage(personId, ext);

        final String contentType = image.getContentType();
        final String contentFormatType = contentType != null ? StorageServerUtil.getFormatNameFromContentType(contentType) : null;
        final String formatTypeInput = (contentFormatType != null) ? contentFormatType : _storageServerHelper.getFormatNameFromFilename(image.getOriginalFilename());

        final SaveImageResult saveResult = _storageServerHelper.saveFileOnStorageServer(
                image.getInputStream(), formatTypeInput, ImageType.USER_IMAGE.getPath(), filename,
                StorageServerHelper.DEFAULT_IMAGE_SIZES, true);

        if (!saveResult.isOk()) {
            throw new ServiceException("Failed to save profile image for " + profileId + ". Failure message from storageserver is: " + saveResult.getMessage());
        }

        // If recording the new image fails with a ServiceException, the just-stored file is
        // deleted before rethrowing, so the person keeps the previous image and storage has no
        // leftover file.
        try {
            _personService.updateImage(personId, filename);
            _personSettingService.setAcceptedProfileImageLegalTerms(personId, true);
        } catch (ServiceException e) {
            _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), filename);
            throw e;
        }

        if (oldImage != null) {
            _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), oldImage);
        }
    }

    /**
     * Checks the same permissions as upload, removes the person's image and resets the accepted
     * legal terms flag.
     */
    @Override
    public void deleteProfileImage(final ProfileId profileId, final AuthorizationCheckContext authContext) throws IOException, ServiceException, ValidatableException {
        final PersonId personId = profileId.asPersonId();
        final ProfileItem profileItem = InvalidIdServiceException.check(_personService.getProfileItemByPersonId(personId));
        authContext.check(profileItem, ImmutableSet.of(StaticAction.PERSON_EDIT, StaticAction.PERSON_EDIT_IMAGE));
        _personService.removeImage(personId);
        _personSettingService.setAcceptedProfileImageLegalTerms(personId, false);
    }

    /**
     * Runs all three checks so every problem is reported at once, each keyed by the original
     * filename.
     */
    private void validateProfileImage(final MultipartFile file) throws ProfileValidationException, IOException {
        final ArrayListMultimap<String, ProfileValidationErrorMessage> validationErrors = ArrayListMultimap.create();
        final String filename = file.getOriginalFilename();
        if (!isContentTypeAcceptable(filename)) {
            validationErrors.put(filename, new ProfileValidationErrorMessage(ProfileValidationErrorCode.IMAGE_TYPE_INVALID,
                    "File is not a JPG, PNG or GIF file."));
        }
        if (!isFileSizeAcceptable(file.getSize())) {
            validationErrors.put(filename, new ProfileValidationErrorMessage(ProfileValidationErrorCode.IMAGE_SIZE_TOO_LARGE,
                    "File size too large."));
        }
        if (!isValidDimension(file.getInputStream())) {
            validationErrors.put(filename, new ProfileValidationErrorMessage(ProfileValidationErrorCode.IMAGE_DIMESIONS_TOO_LARGE,
                    "File dimensions too large."));
        }
        if (!validationErrors.isEmpty()) {
            throw new ProfileValidationException(ImmutableListMultimap.copyOf(validationErrors));
        }
    }

    /**
     * Inclusive limit: a file exactly at the configured maximum size passes.
     */
    private boolean isFileSizeAcceptable(final long fileSize) {
        return fileSize <= _settings.getImageMaxFileSize();
    }

    /**
     * Takes the text after the last dot, lower-cased, so "photo.JPG" gives "jpg" and passes. A
     * name without a dot is compared whole, so "jpg" alone would also pass.
     */
    protected boolean isContentTypeAcceptable(final String filename) {
        final String type = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        return _acceptableImageUploadTypes.contains(type);
    }

    /**
     * Reads only the first frame's size through ImageIO. A format with no reader returns true and
     * leaves rejection to the type check, while an IOException is logged and treated as invalid.
     * The finally block disposes the reader and closes both streams on every path.
     */
    private boolean isValidDimension(final InputStream inputStream) {
        try {
            final ImageInputStream iis = ImageIO.createImageInputStream(inputStream);
            ImageReader reader = null;
            try {
                reader = Iterators.getNext(ImageIO.getImageReaders(iis), null);
                if (reader != null) {
                    reader.setInput(iis);
                    // Rejects images whose first-frame pixel count exceeds 16,000,000, e.g. 4000 x
                    // 4000 passes and 4001 x 4000 fails. The product is long arithmetic, so very
                    // large dimensions cannot wrap around before the comparison.
                    if ((long) reader.getWidth(0) * reader.getHeight(0) > 16000000L) {
                        return false;
                    }
                }
                return true;
            } finally {
                if (reader != null) {
                    reader.dispose();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (iis != null) {
                    iis.close();
                }
            }
        } catch (final IOException e) {
            LOG.error("image meta data could not be read." + e.getMessage(), e);
        }

        return false;
    }

    /**
     * Throws when the viewer may not read the profile. Returns null when the section is absent or
     * none of its attributes are visible to the viewer.
     */
    @Override
    public ProfileSection getProfileSection(final ProfileId profileId, final String sectionName, final AuthorizationCheckContextWithUserId authContext) {
        authContext.check(ProfileReadRole.of(profileId));
        final ProfileAttributesConfiguration visibleAttrConfig = getVisibleAttributesConfiguration(profileId, authContext);
        return _profileReadWriteDataService.getProfileSection(profileId, ImmutableSet.of(sectionName), visibleAttrConfig).get(sectionName);
    }

    /**
     * Managers may also delete read-only attributes. The event is posted only when at least one
     * entry was removed, and the count is returned.
     */
    @Override
    public int deleteVisibleAndWritableProfileBlockAttributes(final ProfileId profileId, final String sectionName, final int orderIndex,
            final AuthorizationContext authCtx) {
        final ProfileAttributesConfiguration visibleAttributesConfiguration = getVisibleAttributesConfiguration(profileId, authCtx);
        final boolean isManager = authCtx.may(authCtx.getTenantId(), StaticPermissionAction.MANAGE);
        final int deletedEntries = _profileReadWriteDataService.deleteVisibleAndWritableProfileBlockAttributes(profileId, sectionName, visibleAttributesConfiguration, orderIndex, isManager);
        if (deletedEntries > 0) {
            _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
        }
        return deletedEntries;
    }

    /**
     * One combined read-role check covers all ids. Sections are then flattened into a multimap
     * keyed by profile.
     */
    @Override
    public ImmutableListMultimap<ProfileId, ProfileSection> getVisibleSections(final Set<ProfileId> ids, final AuthorizationCheckContext authCtx) {
        authCtx.check(ids.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));

        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations = getVisibleAttributesConfigurations(ids, authCtx);
        final ImmutableMap<ProfileId, ProfileAttributes> profileAttributesByProfileId = _profileReadWriteDataService.getProfileAttributesByProfileId(attributesConfigurations);

        final ImmutableListMultimap.Builder<ProfileId, ProfileSection> builder = ImmutableListMultimap.builder();
        for (Map.Entry<ProfileId, ProfileAttributes> entry : profileAttributesByProfileId.entrySet()) {
            builder.putAll(entry.getKey(), entry.getValue().getSections());
        }

        return builder.build();
    }

    /**
     * Uses a synthetic context holding only the logged-in role, so visibility is that of a plain
     * logged-in user, and no read-role check is made.
     */
    @Override
    public ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesForInternalUseOnly(final Set<ProfileId> ids, final Predicate<ProfileAttributeConfiguration> filterPredicate) {

        final AuthorizationCheckContext loggedInAuthContext =
                _authorizationContextProvider.getAuthorizationCheckContextForRoles(ImmutableSet.of(StaticPredefinedRole.LOGGED_IN));

        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations =
                getVisibleAttributesConfigurations(ids, loggedInAuthContext);

        return getVisibleAttributesWithoutProfileReadRoleCheck(filterPredicate, attributesConfigurations);
    }

    /**
     * Same as the internal variant, but checks read permission for every id and judges visibility
     * with the caller's own context.
     */
    @Override
    public ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributes(final Set<ProfileId> ids, final Predicate<ProfileAttributeConfiguration> filterPredicate, final AuthorizationCheckContext authCtx) {
        authCtx.check(ids.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));

        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> attributesConfigurations = getVisibleAttributesConfigurations(ids, authCtx);

        return getVisibleAttributesWithoutProfileReadRoleCheck(filterPredicate, attributesConfigurations);
    }

    /**
     * The predicate receives each attribute's configuration from that profile's visible
     * configuration; a profile missing from the map falls back to the empty configuration.
     */
    private ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesWithoutProfileReadRoleCheck(final Predicate<ProfileAttributeConfiguration> filterPredicate, final ImmutableMap<ProfileId, ProfileAttributesConfiguration> visibleAttributesConfigurations) {
        final ImmutableMap<ProfileId, ProfileAttributes> profileAttributesByProfileId = _profileReadWriteDataService.getProfileAttributesByProfileId(visibleAttributesConfigurations);

        final ImmutableListMultimap.Builder<ProfileId, ProfileAttribute> builder = ImmutableListMultimap.builder();
        for (final Map.Entry<ProfileId, ProfileAttributes> entry : profileAttributesByProfileId.entrySet()) {
            ProfileAttributesConfiguration config = MoreObjects.firstNonNull(visibleAttributesConfigurations.get(entry.getKey()), EMPTY_ATTRIBUTES_CONFIGURATION);
            for (final ProfileSection section : entry.getValue().getSections()) {
                for (final ProfileAttributeBlock attributeBlock : section.getAttributeBlocks()) {
                    for (final ProfileAttribute attribute : attributeBlock.getAttributes()) {
                        if (filterPredicate.apply(config.getAttributeByName(attribute.getName()))) {
                            builder.put(entry.getKey(), attribute);
                        }
                    }
                }
            }
        }

        return builder.build();
    }

    /**
     * Delegates, passing the context so the role service applies its own checks.
     */
    @Override
    public void savePersonRoles(final ProfileId profileId, final Set<PersonRole> newRoles, final AuthorizationCheckContext authCtx) {
        _personRoleService.savePersonRoles(profileId.asPersonId(), newRoles, authCtx);
    }

    /**
     * The last flag tells the person service whether users are editing their own names. The
     * profile is reloaded so the caller sees the stored result, and a missing profile becomes a
     * ServiceException.
     */
    @Override
    public Profile updateProfileNameSettings(final ProfileId profileId, final NameSettings profileData, final SearchAuthorizationCheckContext authContext)
            throws ValidatableException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);
        final PersonId personId = profileId.asPersonId();
        _personService.updateNameSettings(personId, new NameSettingsBean(personId, profileData), authContext.getUserId().equals(personId));
        final Profile profile = getProfileById(profileId, authContext);
        if (profile != null) {
            return profile;
        }
        throw new ServiceException();
    }


    /**
     * Requires edit permission, unlike getProfileById. Returns raw birthday and visibility without
     * the hidden-field filter, and the time zone falls back to the configured default.
     */
    @Override
    public ProfilePersonalData getProfilePersonalData(ProfileId profileId, AuthorizationContext authContext)
            throws PermissionDeniedException, InvalidIdServiceException {
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        final DBPerson person = _personService.getPersonByIdNotNull(profileId.asPersonId());

        return new ProfilePersonalData(
                person.getBirthday(),
                person.getBirthdayVisibility(),
                MoreObjects.firstNonNull(person.getTimeZone(), _settings.getDefaultTimeZone()));
    }

    /**
     * Overwrites birthday, time zone and birthday visibility together. A null birthday clears it,
     * and a null time zone is stored and read back as the default. Saving generates a feed
     * message, and the method returns the data reloaded through the permission-checked getter.
     */
    @Override
    public ProfilePersonalData saveProfilePersonalData(final ProfileId profileId,
                                                       final ProfilePersonalData profilePersonal,
                                                       final AuthorizationContext authContext)
            throws PermissionDeniedException, InvalidIdServiceException, ValidatableException
    {
        authContext.check(profileId, StaticAction.PERSON_EDIT);

        _personService.savePerson(
                profileId.asPersonId(),
                new PersonUpdateCommand() {
                    @Override
                    public DBPerson execute(final DBPerson p) {
                        final Date birthday = profilePersonal.getBirthday();
                        p.setBirthday(birthday != null ? new DateWithoutTimezone(birthday) : null);

                        p.setTimeZone(profilePersonal.getTimezone());

                        p.setBirthdayVisibility(profilePersonal.getBirthdayVisibility());

                        return p;
                    }
                },
                PersonService.FeedMessageControl.GENERATE_FEED_MESSAGE);
        return getProfilePersonalData(profileId, authContext);
    }

}
