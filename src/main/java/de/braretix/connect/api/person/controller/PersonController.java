/*
 * Serves the person REST endpoints: reading single persons, batches, the logged-in user and paged
 * lists; changing activation, roles and blocked state; managing the contact relation between the
 * caller and another person; and reading and writing per-user settings and visible attributes.
 * Each handler turns the path ProfileId into a PersonId, has the injected business services load
 * or change data under the authorization context the framework supplies, and converts the business
 * models into API models. createPerson and createPersonDetails share the building of person
 * responses. getContactStatusForPersonAndContactInternal derives a contact status and its allowed
 * actions, both for reads and after each contact update. Owner-only endpoints go through
 * isLoggedInUser, which rejects any caller whose user id differs from the path id.
 */
package de.braretix.connect.api.person.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.connect.api.common.IdCustomEditors;
import de.braretix.connect.api.common.exception.InconsistentStateException;
import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.common.exception.ResourceNotVisibleException;
import de.braretix.connect.api.common.exception.ValidationException;
import de.braretix.connect.api.common.model.ListSection;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.person.converter.DBPersonConverterFactory;
import de.braretix.connect.api.person.converter.PersonConverterFactory;
import de.braretix.connect.api.person.converter.PersonTeaserConverterFactory;
import de.braretix.connect.api.person.converter.ProfileActionConverterFactory;
import de.braretix.connect.api.person.model.ContactStatus;
import de.braretix.connect.api.person.model.ContactStatusHolder;
import de.braretix.connect.api.person.model.CurrentPerson;
import de.braretix.connect.api.person.model.Person;
import de.braretix.connect.api.person.model.PersonDetails;
import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.connect.api.person.model.ProfileAction;
import de.braretix.connect.api.person.model.ProfileAttributes;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.ProfileComponentInfo;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stateless apart from injected services, so one instance serves all requests; every handler
 * receives its authorization context per call rather than reading shared state.
 */
@RestController
@RequestMapping("${api.root}/v1/person")
@Tag(name = "Person")
@ParametersAreNonnullByDefault
public class PersonController extends IdCustomEditors {

    private static final Logger LOG = LoggerFactory.getLogger(PersonController.class);

    @Autowired
    private PersonService _personService;

    @Autowired
    private PersonRoleService _personRoleService;

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private FriendsService _friendsService;

    /**
     * Supplies the fallback language used when a person has none and when placeholders are
     * localized in getPersons.
     */
    @Autowired
    private Settings _settings;

    @Autowired
    private UrlService _urlService;

    @Autowired
    private PersonTeaserConverterFactory _personTeaserConverterFactory;

    @Autowired
    private ProfileActionConverterFactory _profileActionConverterFactory;

    @Autowired
    private RegistrationService _registrationService;

    /**
     * Used only after a contact change, to rebuild the caller's permissions so the returned status
     * reflects the new relation.
     */
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private DBPersonConverterFactory _dbPersonConverterFactory;

    @Autowired
    private PersonSettingService _settingService;

    @Autowired
    private ProfileService _profileService;

    @Autowired
    private PersonConverterFactory _personConverterFactory;

    /**
     * Needs both the raw DBPerson and the visibility-checked teaser. The raw record proves
     * existence and may provide the email, while the teaser decides whether the caller may see the
     * person at all.
     */
    @RequestMapping(value = "/{personId}", method = RequestMethod.GET)
    @Nonnull
    @Operation(description = "Fetches a single person.")
    public PersonDetails getPersonDetails(@PathVariable("personId") ProfileId profileId,
            @AuthorizedContext final AuthorizationCheckContextWithLocale authContext,
            @Nullable @RequestParam(value = "fields", required = false) final String userFields) {

        final PersonId personId = profileId.asPersonId();

        // Existence is checked before visibility, so an unknown id yields
        // NoSuchElementApiException and a known but hidden one yields ResourceNotVisibleException.
        final DBPerson dbPerson = _personService.getPersonById(personId);
        if (dbPerson == null) {
            throw new NoSuchElementApiException();
        }

        final PersonTeaserModel person = _profileTeaserService.getPersonTeaserModelByDBPerson(dbPerson, authContext);
        if (!person.isVisible()) {
            throw new ResourceNotVisibleException();
        }

        LOG.debug("Returning profile data of person id " + personId);
        // Passing dbPerson here, unlike updatePerson, lets createPerson add the email when the
        // caller holds PROFILE_GET_ALL_IDS.
        return createPersonDetails(person, dbPerson, authContext);
    }

    @PostMapping("/persons")
    @Nonnull
    @Operation(description = "Fetches details for requested persons.")
    public Set<Person> getPersonsDetails(@RequestBody List<ProfileId> profileIds,
            @AuthorizedContext AuthorizationCheckContextWithLocale authContext) {

        // Collecting into a set drops repeated ids, so a body listing the same profile twice loads
        // and returns it once.
        final Set<PersonId> personIds = profileIds.stream().map(ProfileId::asPersonId)
                .collect(Collectors.toUnmodifiableSet());
        // Only the teasers present in the returned map's values are converted; the response is a
        // set and carries no order from the request body.
        return _profileTeaserService.getPersonTeasersByIds(personIds, authContext).values().stream()
                .map(_personConverterFactory.converter()).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Of the request body only the activation flag is read; any other field sent in Person is
     * ignored.
     */
    @RequestMapping(value = "/{personId}", method = RequestMethod.PUT)
    @CheckForNull
    @Operation(description = "Updates a single person. If the update was successful, but the person is not visible anymmore as a result of the update, null is returned.")
    public Person updatePerson(@PathVariable("personId") ProfileId profileId, @RequestBody final Person person,
            @AuthorizedContext final AuthorizationCheckContextWithLocale authContext) {
        final PersonId personId = profileId.asPersonId();
        // Loaded with the caller's context, so a person the caller cannot see is reported as not
        // found, just like a missing one.
        final PersonTeaserModel currentPerson = _profileTeaserService.getPersonTeaserById(personId, authContext);
        if (currentPerson == null) {
            throw new NoSuchElementApiException();
        }

        final Boolean newIsActivated = person.isActivated();
        // A null flag or one equal to the current state changes nothing. For example,
        // activated=false for an already inactive person skips the service call and returns the
        // current data.
        if (newIsActivated != null && newIsActivated.booleanValue() != currentPerson.isActive()) {
            _personService.setAccountActivated(personId, newIsActivated, authContext);

            // fetch updated person
            final PersonTeaserModel updatedPerson = _profileTeaserService.getPersonTeaserById(personId, authContext);
            if (updatedPerson != null) {
                // dbPerson is null on both update paths, so the update response never carries an
                // email.
                return createPerson(updatedPerson, null, authContext);
            }

            // the updated person is not visible anymore
            return null;
        }

        // nothing changed
        return createPerson(currentPerson, null, authContext);
    }

    @RequestMapping(value = "/current", method = RequestMethod.GET)
    @Nonnull
    @Operation(description = "Fetches the current logged in person.")
    public CurrentPerson getLoggedInPersonDetails(@AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
        final PersonId id = authContext.getUserId();

        // The id comes from the authenticated context, not from the request, so this always
        // describes the caller.
        final DBPerson dbPerson = _personService.getPersonById(id);
        if (dbPerson != null) {
            // The tenant is optional; without one the converter receives null.
            TenantId tenantId = authContext.getOptionalTenantId().orElse(null);
            return _dbPersonConverterFactory.converterToCurrentPerson(tenantId).apply(dbPerson);
        } else {
            throw new NoSuchElementApiException("No person found with id " + id);
        }
    }

    @RequestMapping(value = "/{personId}/contacts", method = RequestMethod.GET)
    @Nonnull
    @Operation(description = "Fetches all contacts known by the person.")
    public ListSection<PersonTeaser> getContactsForPerson(@PathVariable("personId") ProfileId profileId,
            @RequestParam(value = "offset", defaultValue = "0") int offset,
            @RequestParam(value = "limit", defaultValue = "25") int limit,
            @AuthorizedContext final SearchAuthorizationCheckContext authContext) {
        final PersonId personId = profileId.asPersonId();

        // offset and limit are passed through unchanged (defaults 0 and 25). The service returns
        // one page plus the full count, which becomes the ListSection total.
        final ListAndCount<PersonBadgeModel> contacts = _friendsService.getFriendBadgesOfId(personId, offset, limit,
                authContext);
        return new ListSection<>(
                ImmutableList.copyOf(Iterables.transform(contacts, _personTeaserConverterFactory.converter())),
                contacts.getMaxCount());
    }

    /**
     * Builds the API Person from a teaser. visible is always true here, since callers only pass
     * teasers they already found visible; placeholders go through createPlaceholder instead.
     */
    @Nonnull
    private Person createPerson(PersonTeaserModel person, @Nullable DBPerson dbPerson,
            final AuthorizationCheckContextWithLocale authContext) {
        String language = person.getLanguageId();
        PersonId personId = (PersonId) person.getId();
        // Component infos are fetched for a one-element id set and then picked out of the result
        // map by the same id.
        final List<ProfileComponentInfo> componentInfos = _personService
                .getProfileComponentInfos(ImmutableSet.of(personId), authContext).get(personId);

        // TO_NAME_IF_VISIBLE yields null for components the caller may not see, and the notNull
        // filter drops those, so only visible component names remain.
        final ImmutableList<String> activeComponentInfos = FluentIterable.from(componentInfos)
                .transform(ProfileComponentInfo.TO_NAME_IF_VISIBLE).filter(Predicates.notNull()).toList();
        final Person result = new Person(personId.asProfileId(), person.getFullName(), person.getFirstname(),
                person.getLastname(), _urlService.getUserImageUrl(person.getLogo()),
                _urlService.getUserImageUrlPattern(person.getLogo()),
                language == null ? _settings.defaultLanguage() : language, activeComponentInfos, true, person.isActive(),
                person.isBlocked(), person.isDeleted());
        // The email is exposed only when the caller holds PROFILE_GET_ALL_IDS and a DBPerson was
        // supplied; either condition failing leaves it unset.
        if (authContext.may(StaticAction.PROFILE_GET_ALL_IDS) && dbPerson != null) {
            result.setEmail(dbPerson.getEmail());
        }
        return result;
    }

    /**
     * Extends the Person built by createPerson with mayChatWith and normalizes a null name to an
     * empty string.
     */
    @Nonnull
    private PersonDetails createPersonDetails(PersonTeaserModel personTeaser, @Nullable DBPerson dbPerson,
            AuthorizationCheckContextWithLocale authContext) {
        final Person person = createPerson(personTeaser, dbPerson, authContext);
        // mayChatWith is false only when the requested profile is the caller's own; any other
        // visible person can be chatted with as far as this flag goes.
        final boolean mayChatWith = !authContext.asAuthorizationContext().getUserId().asProfileId()
                .equals(person.getId());
        return new PersonDetails(person.getId(), Strings.nullToEmpty(person.getName()), person.getFirstname(),
                person.getLastname(), person.getImageUrl(), person.getImageUrlPattern(), person.getLanguage(),
                person.getActiveComponentTypes(), person.isVisible(), person.isActivated(), person.isBlocked(),
                person.isDeleted(), mayChatWith);
    }

    @RequestMapping(value = "/{personId}/roles", method = RequestMethod.POST)
    @Nonnull
    @Operation(description = "Sets a list of roles for a user. Assigns new roles for the specified person and will override the existing ones. To delete all roles, the role array must be empty.")
    public ResponseStatus setRoles(@PathVariable("personId") final ProfileId profileId,
            @RequestBody final String[] roles, @AuthorizedContext final AuthorizationCheckContext authContext) {
        // Each role name is resolved with PersonRole.valueOf while the set is built, before the
        // service is called. Duplicate names collapse into one role.
        _personRoleService.savePersonRoles(profileId.asPersonId(),
                Stream.of(roles).map(PersonRole::valueOf).collect(ImmutableSet.toImmutableSet()), authContext);
        return ResponseStatus.SUCCESS;
    }

    @RequestMapping(value = "/{personId}/roles", method = RequestMethod.PUT)
    @Nonnull
    @Operation(description = "Adds a list of roles for a user. Adds new roles for the specified person and keeps the existing ones.")
    public ResponseStatus addRoles(@PathVariable("personId") final ProfileId profileId,
            @RequestBody final String[] roles, @AuthorizedContext final AuthorizationCheckContext authContext) {
        // Same name resolution as setRoles, but the service merges the roles into the existing
        // ones instead of replacing them.
        _personRoleService.addPersonRoles(profileId.asPersonId(),
                Stream.of(roles).map(PersonRole::valueOf).collect(ImmutableSet.toImmutableSet()), authContext);
        return ResponseStatus.SUCCESS;
    }

    @RequestMapping(value = "/{personId}/block", method = RequestMethod.PUT)
    @Nonnull
    @Operation(description = "Blocks a person.")
    public ResponseStatus blockPerson(@PathVariable("personId") final ProfileId profileId,
            @AuthorizedContext final AuthorizationCheckContext authContext) throws ValidationException {
        updatePersonBlockedStatus(profileId, authContext, true);
        return ResponseStatus.SUCCESS;
    }

    @RequestMapping(value = "/{personId}/unblock", method = RequestMethod.PUT)
    @Nonnull
    @Operation(description = "Unblocks a person.")
    public ResponseStatus unblockPerson(@PathVariable("personId") final ProfileId profileId,
            @AuthorizedContext final AuthorizationCheckContext authContext) throws ValidationException {
        updatePersonBlockedStatus(profileId, authContext, false);
        return ResponseStatus.SUCCESS;
    }

    /**
     * Shared by block and unblock; blocked is the target state. The PERSON_BLOCK check runs before
     * any change, so an unauthorized caller never reaches the service.
     */
    private void updatePersonBlockedStatus(final ProfileId profileId, final AuthorizationCheckContext authContext,
            boolean blocked) throws ValidationException {
        authContext.check(profileId, StaticAction.PERSON_BLOCK);
        try {
            _personService.setPersonBlocked(profileId.asPersonId(), blocked, authContext);
        } catch (ValidatableException e) {
            // Translates the business exception into the API's ValidationException: each field key
            // maps to the set of message keys of its errors, so repeated keys for one field appear
            // once.
            final ImmutableMap.Builder<String, ImmutableSet<String>> errors = ImmutableMap.builder();
            for (Map.Entry<String, Collection<ValidationError>> err : e.getErrors().entrySet()) {
                errors.put(err.getKey(), ImmutableSet.copyOf(Iterables.transform(err.getValue(),
                        ValidationError.GET_MESSAGE_KEY)));
            }
            throw new ValidationException(errors.build());
        }
    }

    @RequestMapping(value = "/{personId}/contacts/{contactId}/status", method = RequestMethod.GET)
    @Nonnull
    @Operation(description = "Fetches the contact status between the requester and the person.")
    public ContactStatusHolder getContactStatusForPersonAndContact(@PathVariable("personId") ProfileId personProfileId,
            @PathVariable("contactId") ProfileId contactProfileId,
            @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        final PersonId id = personProfileId.asPersonId();
        final PersonId contactId = contactProfileId.asPersonId();
        // Check if the current user is requesting the information.

        isLoggedInUser(id, authContext);
        // just to be save check if it is possible to get the person details!
        authContext.check(ProfileReadRole.of(id));
        return getContactStatusForPersonAndContactInternal(authContext, id, contactId);
    }

    /**
     * Derives the relation from personId's point of view. The status follows from the set of
     * actions the context allows, so a different context for the same pair can yield a different
     * status.
     */
    @Nonnull
    private ContactStatusHolder getContactStatusForPersonAndContactInternal(
            final AuthorizationCheckContextWithUserId authContext, final PersonId personId,
            final PersonId contactId) {
        final boolean contact = _friendsService.isFriendOf(personId, contactId);

        // For existing contacts the only possible action is removing the contact, and it is
        // included only if the context permits it on the contact.
        if (contact) {
            final ImmutableSet<ProfileAction> allowedActions = authContext.may(contactId.asProfileId(),
                    StaticAction.PERSON_REMOVE_CONTACT)
                            ? ImmutableSet.of(_profileActionConverterFactory.converter()
                                    .apply(StaticAction.PERSON_REMOVE_CONTACT))
                            : ImmutableSet.of();
            return new ContactStatusHolder(ContactStatus.CONTACT, allowedActions);
        } else {
            final ImmutableSet.Builder<ProfileAction> allowedActionsBuilder = ImmutableSet.builder();
            // may with a set returns the subset of those two actions the context allows on the
            // contact; each allowed action is converted to a ProfileAction.
            allowedActionsBuilder.addAll(Iterables
                    .transform(
                            authContext.may(contactId.asProfileId(), ImmutableSet
                                    .of(StaticAction.PERSON_ADD_CONTACT, StaticAction.PERSON_REMOVE_INVITATION)),
                            _profileActionConverterFactory.converter()));
            // Accept and deny are added purely on the invitation existing from contactId to
            // personId, without a permission check.
            if (_friendsService.hasInvited(contactId, personId)) {
                allowedActionsBuilder.addAll(
                        ImmutableSet.of(ProfileAction.ACCEPT_CONTACT_REQUEST, ProfileAction.DENY_CONTACT_REQUEST));
            }

            final ImmutableSet<ProfileAction> allowedActions = allowedActionsBuilder.build();

            // Precedence: a received request wins over a sent one. WITHDRAW_CONTACT_REQUEST can
            // only come from the converted authorized actions, since nothing else adds it. If
            // neither kind is present the status is NONE, though add or withdraw-free actions may
            // still be listed.
            if (allowedActions.contains(ProfileAction.ACCEPT_CONTACT_REQUEST)
                    || allowedActions.contains(ProfileAction.DENY_CONTACT_REQUEST)) {
                // Calling build again on the same builder produces a set equal to allowedActions.
                return new ContactStatusHolder(ContactStatus.HAS_CONTACT_REQUEST,
                        allowedActionsBuilder.build());
            } else if (allowedActions.contains(ProfileAction.WITHDRAW_CONTACT_REQUEST)) {
                return new ContactStatusHolder(ContactStatus.SENT_CONTACT_REQUEST,
                        allowedActionsBuilder.build());
            } else {
                return new ContactStatusHolder(ContactStatus.NONE, allowedActionsBuilder.build());
            }
        }
    }

    @RequestMapping(value = "/{personId}/contacts/{contactId}/status", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @Nonnull
    @Operation(description = "Updates the contact status between the requester and the person.")
    public ContactStatusHolder updateContactStatusForPersonAndContact(
            @PathVariable("personId") ProfileId personProfileId, @PathVariable("contactId") ProfileId contactProfileId,
            @RequestBody ContactStatusHolder targetStatusHolder,
            @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        final PersonId id = personProfileId.asPersonId();
        final PersonId contactId = contactProfileId.asPersonId();
        final ContactStatus targetStatus = targetStatusHolder.getContactStatus();
        // Check if the current user is requesting the information.
        isLoggedInUser(id, authContext);

        // The current status is computed with the caller's existing context and decides which
        // transition applies.
        final ContactStatus currentStatus = getContactStatusForPersonAndContactInternal(authContext, id, contactId)
                .getContactStatus();
        // Supported transitions: received request to CONTACT accepts, received request to NONE
        // declines, CONTACT to NONE ends the friendship, sent request to NONE goes through
        // declineInvitation, and NONE to SENT_CONTACT_REQUEST invites. Any other change, such as
        // NONE to CONTACT, throws InconsistentStateException; an unchanged status does nothing.
        if (currentStatus == ContactStatus.HAS_CONTACT_REQUEST && targetStatus == ContactStatus.CONTACT) {
            // Argument order puts the inviting person first: contactId sent the request that id
            // accepts.
            _friendsService.acceptInvitation(contactId, id);
        } else if (currentStatus == ContactStatus.HAS_CONTACT_REQUEST && targetStatus == ContactStatus.NONE) {
            _friendsService.declineInvitation(contactId, id);
        } else if (currentStatus == ContactStatus.CONTACT && targetStatus == ContactStatus.NONE) {
            _friendsService.endFriendship(id, contactId);
        } else if (currentStatus == ContactStatus.SENT_CONTACT_REQUEST && targetStatus == ContactStatus.NONE) {
            _friendsService.declineInvitation(contactId, id);
        } else if (currentStatus == ContactStatus.NONE && targetStatus == ContactStatus.SENT_CONTACT_REQUEST) {
            _friendsService.invitePerson(id, contactId, null);
        } else if (currentStatus != targetStatus) {
            throw new InconsistentStateException();
        }
        // else if (currentStatus == targetStatus) nothing happens

        // Recompute AuthContext due to (possibly) changing permissions
        final AuthorizationContext newContext = _authorizationContextProvider
                .getAuthorizationContextForUser(authContext.getUserId());

        // Using the rebuilt context means the returned actions match the new relation; for
        // example, after accepting, the result is CONTACT with the remove action if permitted.
        return getContactStatusForPersonAndContactInternal(newContext, id, contactId);
    }

    /**
     * Requires PROFILE_GET_ALL_IDS. Returns one page of all persons in the service's id order,
     * with unreadable entries replaced by placeholders so the page size and positions stay stable.
     */
    @RequestMapping(value = "", method = RequestMethod.GET)
    @Nonnull
    @Operation(description = "Fetches a list of persons.")
    public ListSection<Person> getPersons(@RequestParam(value = "offset", defaultValue = "0") int offset,
            @RequestParam(value = "limit", defaultValue = "50") int limit,
            @RequestParam(value = "onlyActive", defaultValue = "false") boolean onlyActive,
            @AuthorizedContext AuthorizationCheckContext authContext) {
        authContext.check(StaticAction.PROFILE_GET_ALL_IDS);
        final int totalNumberOfUsers;
        // The total counts all active or all persons regardless of read permission, so it can
        // exceed the number of real entries across pages.
        if (onlyActive) {
            totalNumberOfUsers = _personService.getActiveUserCount();
        } else {
            totalNumberOfUsers = _personService.getTotalUserCount();
        }
        final List<PersonId> personIds = _personService.getAllPersonIds(onlyActive, offset, limit);

        // Only DBPersons from the batched list which are authorized are returned, for all others
        // just a placeholder is returned.
        final ImmutableSet<ProfileId> authorizedProfileIds = authContext.filterRoles(personIds.stream()
                .map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));

        // Only authorized persons are loaded, so no data of a filtered-out person is read here.
        final Map<PersonId, DBPerson> authorizedDBPersons = _personService
                .getPersonsByIds(FluentIterable.from(authorizedProfileIds).transform(ProfileId.TO_PERSON_ID).toSet());

        // The placeholder text is localized in the configured default language, not the caller's.
        final BasicConstants basicConstants = _i18nService.createProxy(BasicConstants.class,
                _settings.defaultLanguage());
        final String secretItem = basicConstants.secretItem();
        final Function<DBPerson, Person> converter = _dbPersonConverterFactory.converterToPerson();
        // Iterating personIds, not the map, keeps the page order; a person authorized but missing
        // from the loaded map also falls back to a placeholder.
        final ImmutableList<Person> persons = personIds.stream().map(personId -> {
            DBPerson dbPerson = authorizedDBPersons.get(personId);
            if (dbPerson != null) {
                return converter.apply(dbPerson);
            }
            return createPlaceholder(personId, secretItem);
        }).collect(ImmutableList.toImmutableList());

        return new ListSection<>(persons, totalNumberOfUsers);
    }

    @Nonnull
    private Person createPlaceholder(PersonId personId, String secretItem) {
        // Uses the secret text as full and last name, leaves first name, images, language and
        // components null, and marks the entry not visible, not activated, blocked and not
        // deleted.
        return new Person(personId.asProfileId(), secretItem, null, secretItem, null, null, null, null, false,
                Boolean.FALSE, Boolean.TRUE, false);
    }

    /**
     * @param id
     *            The Id we want to get the settings from
     */
    @RequestMapping(value = "/{personId}/settings", method = RequestMethod.GET)
    @Nonnull
    @Operation(description = "Get user settings. At the moment only the owner of the settings is allowed to request the settings")
    public ImmutableMap<String, String> getUserSetting(@PathVariable("personId") ProfileId id,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
        // Only the owner may read; the raw key/value map comes straight from the settings service.
        isLoggedInUser(id, authContext);
        return _settingService.getRawSettings(id.asPersonId());
    }

    /**
     * @param id
     *            The Id we want the update of settings for
     * @param settings
     *            The settings we want to set for this user
     */
    @RequestMapping(value = "/{personId}/settings", method = RequestMethod.PUT)
    @Nonnull
    @Operation(description = "Update user settings. Null values as config value are ignored. At the moment only the owner of the settings is allowed to change them.")

    public ImmutableMap<String, String> updatUserSetting(@PathVariable("personId") ProfileId id,
            @RequestBody ImmutableMap<String, String> settings,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
        // Owner-only like the read; the service's returned map is sent back as the response.
        isLoggedInUser(id, authContext);
        return _settingService.setRawSettings(id.asPersonId(), settings);
    }

    /**
     * Used as a guard, not a predicate: it returns normally for the owner and throws
     * PermissionDeniedException for anyone else.
     */
    private static void isLoggedInUser(final PersonId id, final AuthorizationCheckContextWithUserId authContext) {
        if (!authContext.getUserId().equals(id)) {
            throw new PermissionDeniedException();
        }
    }

    /**
     * Overload for path ids, converting them before the same comparison.
     */
    private static void isLoggedInUser(final ProfileId id, final AuthorizationCheckContextWithUserId authContext) {
        isLoggedInUser(id.asPersonId(), authContext);
    }

    @RequestMapping(value = "/{personId}/attributes", method = RequestMethod.GET)
    @Nonnull
    @Operation(description = "Fetches the attributes of a person.")
    public ProfileAttributes getAttributes(@PathVariable("personId") ProfileId profileId,
            final @AuthorizedContext AuthorizationCheckContext authContext) {
        // The service returns only attributes visible to the caller; null means no such profile
        // for this caller and maps to NoSuchElementApiException.
        final de.braretix.onx.profile.model.ProfileAttributes profileAttributes = _profileService
                .getVisibleAttributesById(profileId, authContext);
        if (profileAttributes == null) {
            throw new NoSuchElementApiException();
        }

        // Converts the business attributes model into the API model of the same simple name.
        return ProfileAttributes.FROM_BUSINESS_MODEL.apply(profileAttributes);
    }

}
