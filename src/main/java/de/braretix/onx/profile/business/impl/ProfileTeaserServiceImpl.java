/*
 * Builds teaser, badge, details and popup models for persons, as the user in an authorization
 * context may see them. Profile items are loaded through the person service and passed to
 * getPersonTeaserForUser. That method keeps full models for profiles whose read role passes the
 * context filter and gives placeholders to the rest. A factory object chooses which model family
 * is built. The badge and details factories are inner classes because they call back into this
 * service for badge fields and chat permission. Popups skip the visibility split and combine
 * allowed actions, badge fields and the chat flag per id.
 */
package de.braretix.onx.profile.business.impl;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.BadgeFieldType;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonFullBadgeModel;
import de.braretix.onx.person.shared.model.PersonFullDetailsModel;
import de.braretix.onx.person.shared.model.PersonFullTeaserModel;
import de.braretix.onx.person.shared.model.PersonPlaceholderBadgeModel;
import de.braretix.onx.person.shared.model.PersonPlaceholderDetailsModel;
import de.braretix.onx.person.shared.model.PersonPlaceholderTeaserModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.permission.client.model.Role;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileTeaserServiceImpl implements ProfileTeaserService
{
	/**
	 * Actions the details factory checks for each visible profile; the allowed subset becomes the
	 * details model's may set.
	 */
	private static final ImmutableSet<? extends Action> PROFILE_CHECK_ACTIONS = ImmutableSet.of(StaticAction.PERSON_ADD_CONTACT, StaticAction.PERSON_REMOVE_CONTACT,
			StaticAction.PERSON_REMOVE_INVITATION, StaticAction.PERSON_EDIT, StaticAction.PERSON_DELETE, StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD,
			StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS, StaticAction.PERSON_BLOCK, StaticAction.PERSON_ACTIVATE);

	private final PersonService _personService;

	private final I18nService _i18nService;

	@Autowired
	private ProfileService _profileService;
	
	@Autowired
	private AuthorizationContextProvider _authContextProvider;

	@Autowired
	private FriendsService _friendsService;
	
	@Autowired
	private AppConfigService _appConfigService;

	@Autowired
	public ProfileTeaserServiceImpl(final PersonService personService, final I18nService i18nService)
	{
		_personService = personService;
		_i18nService = i18nService;
	}

	@Override
	public PersonTeaserModel getPersonTeaserById(final PersonId personId, final AuthorizationCheckContextWithLocale authCtx)
	{
		// The nullable lookup lets this method return null for an unknown id instead of building a
		// model.
		final DBPerson person = _personService.getPersonById(personId);

		return person == null ? null : getPersonTeaserModelByDBPerson(person, authCtx);
	}

	@Override
	public PersonTeaserModel getPersonTeaserByIdNonnull(final PersonId personId, final AuthorizationCheckContextWithLocale authCtx)
	{
		// Takes the same path as getPersonTeaserModelByDBPerson, so a person hidden by read rules
		// still yields a placeholder teaser.
		return getPersonTeaserModelByDBPerson(_personService.getPersonByIdNotNull(personId), authCtx);
	}

	@Override
	public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeasersByIds(final Set<PersonId> personIds, final AuthorizationCheckContextWithLocale authorizationContext)
	{
		// Passing false means invisible, non-deleted persons show the localized secret text
		// instead of their real name.
		return getPersonTeaserForUser(_personService.getProfileItemsByPersonIds(personIds), false, authorizationContext, new PersonTeaserModelFactory());
	}

	@Override
	public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserForUserWithFullNames(final Set<PersonId> personIds, final AuthorizationCheckContextWithLocale authorizationContext)
	{
		// Passing true only changes placeholders: an invisible, non-deleted person keeps the full
		// name, while visible persons get the same full teaser as with false.
		return getPersonTeaserForUser(_personService.getProfileItemsByPersonIds(personIds), true, authorizationContext, new PersonTeaserModelFactory());
	}
	
	@Override
	public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByDBPersons(final ImmutableMap<PersonId, ProfileItem> persons,
			final AuthorizationCheckContextWithLocale authorizationContext)
	{
		return getPersonTeaserForUser(persons, false, authorizationContext, new PersonTeaserModelFactory());
	}

	/**
	 * Splits profiles into visible and invisible by read role and gives each side to the factory,
	 * so every input key gets exactly one entry. For example, with profiles A and B where only A's
	 * read role passes, A gets a full model from createFull and B gets a placeholder. That
	 * placeholder is named "deleted user" if B is deleted, otherwise by the secret text or B's
	 * full name, depending on the flag.
	 */
	@Nonnull
	private <T extends PersonTeaserModel> ImmutableMap<PersonId, T> getPersonTeaserForUser(final ImmutableMap<PersonId, ProfileItem> profiles, 
			boolean containFullNameForNotVisibleProfiles,
			final AuthorizationCheckContextWithLocale authorizationContext, AbstractPersonTeaserFactory<T, ?> resultFactory)
	{
		// Person ids are turned into read roles; filterRoles returns the profile ids whose role
		// the context grants, so the predicate below must convert each PersonId to a ProfileId
		// before testing membership.
		final ImmutableSet<ProfileId> visibleProfileIds = authorizationContext.filterRoles(profiles.keySet().stream()
				.map(ProfileReadRole::of)
				.collect(ImmutableSet.toImmutableSet()));

		final ImmutableMap.Builder<PersonId, T> resultBuilder = ImmutableMap.builder();
		
		Predicate<PersonId> visiblePredicate = Predicates.compose(Predicates.in(visibleProfileIds), PersonId::asProfileId);
		
		// The factory returns its full-model type, and the cast lets those entries join the
		// placeholder entries in one result map of the common type.
		Map<PersonId, T> fullTeasers = (Map<PersonId, T>) resultFactory.createFull(Maps.filterKeys(profiles, visiblePredicate));
		resultBuilder.putAll(fullTeasers);
		
		// The complement of the visible filter, so no key lands in both halves and the builder
		// never sees a duplicate key.
		Map<PersonId, ProfileItem> invisible = Maps.filterKeys(profiles, Predicates.not(visiblePredicate));
		// Placeholder texts come from the context's locale, so a caller's language decides the
		// deleted and secret labels.
		BasicConstants constants = _i18nService.createProxy(BasicConstants.class, authorizationContext.getLocale());
		
		resultBuilder.putAll(Maps.transformValues(invisible, profileItem -> {
			if (profileItem == null)
			{
				return null;
			}
			final DBPerson person = profileItem.getPerson();
			String teaserName = getNameForInvisiblePerson(person, constants, containFullNameForNotVisibleProfiles);
			return resultFactory.createPlaceholder(person.getId(), teaserName, person.isDeleted(), person.isActive(), person.isBlocked());
		}));

		return resultBuilder.build();
	}

	/**
	 * Deletion is checked first, so a deleted person never shows a real name even when
	 * returnActualName is true.
	 */
	@Nonnull
	private String getNameForInvisiblePerson(DBPerson person, BasicConstants constants, boolean returnActualName)
	{
		if (person.isDeleted())
		{
			return constants.deletedUser();
		}

		return returnActualName ? person.getFullName() : constants.secretItem();
	}


	@Override
	public PersonTeaserModel getPersonTeaserModelByDBPerson(final DBPerson db, final AuthorizationCheckContextWithLocale authorizationContext)
	{
		// Wraps the single person into a one-entry map, loads its profile item and reuses the
		// batch path, then picks the entry back out by the person's id.
		return getPersonTeaserModelsByDBPersons(_personService.getProfileItemsForPersons(ImmutableMap.of(db.getId(), db)), authorizationContext).get(db.getId());
	}

	@Override
	public ImmutableMap<PersonId, PersonBadgeModel> getPersonBadgesByIds(Set<PersonId> personIds, AuthorizationCheckContextWithUserId authorizationContext)
	{
		// The badge factory keeps the context because it must load badge fields for the user
		// behind it.
		return getPersonTeaserForUser(_personService.getProfileItemsByPersonIds(personIds), false, authorizationContext, new PersonBadgeModelFactory(authorizationContext));
	}

	@Override
	public PersonDetailsModel getPersonDetailsModelById(PersonId personId, SearchAuthorizationCheckContext authorizationContext) throws InvalidIDException
	{
		// A missing or deleted profile fails here, before any model is built; a profile that
		// exists but is not readable still gets a placeholder details model.
		ProfileItem profile = _personService.getProfileItemByPersonId(personId);
		if (profile == null || profile.getPerson().isDeleted()) throw new InvalidIDException(personId);
		return InvalidIDException.check(personId, getPersonTeaserForUser(
				ImmutableMap.of(personId, profile), false, authorizationContext, new PersonDetailsModelFactory(authorizationContext))
		.get(personId));
	}

	@Override
	public ImmutableMap<PersonId, PersonPopupModel> getPersonPopupModelsByIds(ImmutableSet<PersonId> personIds, ImmutableSet<? extends Action> requiredActions, AuthorizationCheckContextWithUserId authorizationContext)
	{
		// Allowed actions are looked up per profile id, and the multimap key is an Optional, so
		// lookups below must wrap the id with Optional.of.
		ImmutableSet<ProfileId> profileIds = FluentIterable.from(personIds).transform(PersonId.AS_PROFILE_ID).toSet();
		ImmutableSetMultimap<Optional<ProfileId>, Action> maysById = authorizationContext.mayByIds(profileIds, requiredActions);
		ImmutableListMultimap<PersonId, BadgeField> visibleProfileBadgeFieldsById = getVisibleProfileBadgeFields(personIds, authorizationContext);
		// Only ids with a profile item get a chat entry, because getUserMayChatWithPersons walks
		// this map's keys.
		Map<PersonId, ProfileItem> profileItems = _personService.getProfileItemsByPersonIds(personIds);

		final ImmutableMap<PersonId, Boolean> mayChatWithPersons = getUserMayChatWithPersons(authorizationContext, profileItems);
		
		ImmutableMap.Builder<PersonId, PersonPopupModel> builder = ImmutableMap.builder();
		for (PersonId id : personIds)
		{
			// An id with no allowed actions gets an empty set from the multimap rather than null.
			ImmutableSet<Action> mays = maysById.get(Optional.of(id.asProfileId()));
			ImmutableList<BadgeField> visibleDynamicAttributes = visibleProfileBadgeFieldsById.get(id);
			// A missing entry, for an id without a profile item, counts as not allowed to chat.
			Boolean mayChatWith = mayChatWithPersons.get(id);
			builder.put(id, new PersonPopupModel(mays, visibleDynamicAttributes, mayChatWith != null && mayChatWith));
		}
		return builder.build();
	}

	/**
	 * Returns, per person, the badge-visible attributes of profiles the context may read. Empty
	 * attributes are dropped, and only the first attribute of each name per profile is kept.
	 * Example: attributes City[Berlin], City[Paris] and Phone[] on one profile give a single field
	 * City with [Berlin].
	 */
	@Override
	public ImmutableListMultimap<PersonId, BadgeField> getVisibleProfileBadgeFields(Set<PersonId> personIds, AuthorizationCheckContextWithUserId authCtx)
	{
		ImmutableSet<ProfileId> filteredIds = authCtx.filterRoles(personIds.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));
		final ImmutableListMultimap<ProfileId, ProfileAttribute> profileAttributes = _profileService.getVisibleAttributes(filteredIds,
				ProfileAttributeConfiguration::isVisibleOnBadgeNullSafe, authCtx);

		// Records names already emitted per profile so later attributes with the same name are
		// skipped.
		Multimap<ProfileId, String> presentBadgeFields = HashMultimap.create();
		ImmutableListMultimap.Builder<PersonId, BadgeField> result = ImmutableListMultimap.builder();
		for (Map.Entry<ProfileId, ProfileAttribute> entry : profileAttributes.entries())
		{
			ProfileId profileId = entry.getKey();
			ProfileAttribute attribute = entry.getValue();
            
			if (!attribute.getValues().isEmpty() && !presentBadgeFields.get(profileId).contains(attribute.getName()))
			{
				// Results are keyed back by PersonId so callers can look them up with the ids they
				// passed in.
				result.put(profileId.asPersonId(),
						new BadgeField(attribute.getName(), getBadgeFieldType(attribute), attribute.getValues()));
				presentBadgeFields.put(profileId, attribute.getName());
			}
		}

		return result.build();
	}	
	
	@Nonnull
	private BadgeFieldType getBadgeFieldType(ProfileAttribute attribute)
	{
		// Choice-based types (checkbox/radio and select) become SELECT_VALUES; every other type
		// becomes plain VALUES.
		switch (attribute.getType())
		{
			case CHECKRADIO:
			case SELECT:
				return BadgeFieldType.SELECT_VALUES;
			default:
				return BadgeFieldType.VALUES;
		}
	}

	/**
	 * Yields true for a person only when the chat app is among the user's available apps, the user
	 * holds the one-to-one chat role for that app, and the user id does not equal the person id.
	 */
	@Nonnull
	private ImmutableMap<PersonId, Boolean> getUserMayChatWithPersons(AuthorizationCheckContextWithUserId authContext,
			Map<PersonId, ProfileItem> profileItemMap)
	{
		// The app id is built from the tenant id, so a tenant with id 7 is matched against
		// "APP,chat_7".
		final String chatAppId = "APP,chat_" + authContext.getTenantId().getId().toString();
		final ImmutableMap.Builder<PersonId, Boolean> result = ImmutableMap.builder();
		
		// The available apps are resolved from a context obtained for the user id, not from the
		// context passed in.
		final ImmutableList<UserAppConfig> allAvailableApps = _appConfigService.getAvailableAppConfigs( 
				_authContextProvider.getAuthorizationContextForUser(authContext.getUserId()));
		
		final boolean chatVisible = allAvailableApps.stream().anyMatch(app -> app.getAppId().toString().equals(chatAppId));
		
		// Checked once for all persons, since neither this permission nor app visibility depends
		// on the person.
		final boolean mayCreateOnToOneChat = authContext.may(Role.itemRole("CHAT_CREATE_ONE_TO_ONE", chatAppId));
		
		for (PersonId personId : profileItemMap.keySet())
		{
			result.put(personId, mayCreateOnToOneChat && chatVisible && !authContext.getUserId().equals(personId));
		}
		
		return result.build();
	}


	/**
	 * T is the common type of both full and placeholder results, and FT is the full-model type
	 * that fillTeaserBase fills, so each subclass fixes both.
	 */
	private abstract static class AbstractPersonTeaserFactory<T extends PersonTeaserModel, FT extends PersonFullTeaserModel>
	{

		/**
		 * Copies the fields shared by all full models; subclasses call it first and then add their
		 * own fields.
		 */
		protected final void fillTeaserBase(@Nonnull final DBPerson dbPerson, @Nonnull final FT teaser)
		{
			teaser.setShortName(dbPerson.getShortName());
			teaser.setFullName(dbPerson.getFullName());
			teaser.setId(dbPerson.getId());
			teaser.setLogo(dbPerson.getImage());
			teaser.setActive(dbPerson.isActive());
			teaser.setLanguageId(dbPerson.getLanguageId());
			teaser.setBlocked(dbPerson.isBlocked());
			teaser.setDeleted(dbPerson.isDeleted());
			teaser.setFirstname(dbPerson.getFirstName());
			teaser.setLastname(dbPerson.getLastName());
		}

		@Nonnull
		abstract T createPlaceholder(@Nonnull PersonId id, @Nonnull String secretProfile, boolean deleted, boolean active, boolean blocked);
		@Nonnull
		abstract Map<PersonId,FT> createFull(@Nonnull Map<PersonId,ProfileItem> persons);

	}


	/**
	 * Builds plain teasers needing no extra lookups, so it is static and holds no context.
	 */
	private static final class PersonTeaserModelFactory extends AbstractPersonTeaserFactory<PersonTeaserModel, PersonFullTeaserModel>
	{
		@Override
		PersonTeaserModel createPlaceholder(PersonId id, String secretProfile, boolean deleted, boolean active, boolean blocked)
		{
			return new PersonPlaceholderTeaserModel(id, secretProfile, deleted, active, blocked);
		}

		@Override
		Map<PersonId, PersonFullTeaserModel> createFull(Map<PersonId, ProfileItem> persons)
		{
			// transformValues returns a view, so the models are built when getPersonTeaserForUser
			// copies the map into its builder.
			return Maps.transformValues(persons, new NullPermeableFunction<ProfileItem, PersonFullTeaserModel>()
			{
					@Override
					protected PersonFullTeaserModel applySafe(ProfileItem input)
					{
						PersonFullTeaserModel result = new PersonFullTeaserModel();
						fillTeaserBase(input.getPerson(), result);
						return result;
					}
			});
		}
	}

	/**
	 * Non-static so it can call the outer getVisibleProfileBadgeFields with its own context.
	 */
	private class PersonBadgeModelFactory extends AbstractPersonTeaserFactory<PersonBadgeModel, PersonFullBadgeModel>
	{
		private final AuthorizationCheckContextWithUserId _authorizationContext;

		PersonBadgeModelFactory(@Nonnull AuthorizationCheckContextWithUserId authorizationContext)
		{
			_authorizationContext = authorizationContext;
		}

		@Override
		Map<PersonId, PersonFullBadgeModel> createFull(Map<PersonId, ProfileItem> persons)
		{
			// An empty visible set skips the badge-field lookup entirely.
			if (persons.isEmpty()) return ImmutableMap.of();
			// The ids go through profile ids and back to person ids and are copied into an
			// immutable set, as getVisibleProfileBadgeFields takes a Set.
			Iterable<ProfileId> profileIds = Iterables.transform(persons.keySet(), PersonId.AS_PROFILE_ID);
			ImmutableSet<PersonId> visibleDynamicAttributePersonIds = ImmutableSet.copyOf(
					Iterables.transform(profileIds, ProfileId.TO_PERSON_ID));
			ImmutableListMultimap<PersonId, BadgeField> visibleProfileBadgeFields = getVisibleProfileBadgeFields(visibleDynamicAttributePersonIds, _authorizationContext);
			return Maps.transformValues(persons, input -> {
				if (input == null)
				{
					return null;
				}
				PersonFullBadgeModel result = new PersonFullBadgeModel();
				DBPerson person = input.getPerson();
				fillTeaserBase(person, result);
				// A person with no badge fields gets an empty list from the multimap rather than
				// null.
				result.setVisibleFields(visibleProfileBadgeFields.get(person.getId()));
				return result;
			});
		}

		@Override
		PersonBadgeModel createPlaceholder(PersonId id, String secretProfile, boolean deleted, boolean active,
				boolean blocked)
		{
			return new PersonPlaceholderBadgeModel(id, secretProfile, deleted, active, blocked);
		}
	}

	/**
	 * Non-static because it uses the outer person and friends services and the chat check.
	 */
	private class PersonDetailsModelFactory
			extends AbstractPersonTeaserFactory<PersonDetailsModel, PersonFullDetailsModel>
	{
		private final SearchAuthorizationCheckContext _authorizationContext;

		PersonDetailsModelFactory(@Nonnull SearchAuthorizationCheckContext authorizationContext)
		{
			_authorizationContext = authorizationContext;
		}

		@Override
		public Map<PersonId, PersonFullDetailsModel> createFull(Map<PersonId, ProfileItem> profiles)
		{
			if (profiles.isEmpty()) return ImmutableMap.of();
			Iterable<ProfileId> profileIds = Iterables.transform(profiles.keySet(), PersonId.AS_PROFILE_ID);
			// Evaluated once for all profiles, then split per profile inside the transform.
			ImmutableSetMultimap<Optional<ProfileId>, Action> may = _authorizationContext
					.mayByIds(profileIds, PROFILE_CHECK_ACTIONS);

			// One row per person, one column per component type, holding only the components the
			// context may see.
			final ImmutableTable<PersonId, ComponentType, ComponentModel> visibleComponents = 
					_personService.getVisibleComponents(profiles, _authorizationContext);
			
			ImmutableMap<PersonId, Boolean> mayChatWithPersons = getUserMayChatWithPersons(_authorizationContext, profiles);
			
			return Maps.transformValues(profiles, input -> {
				if (input == null)
				{
					return null;
				}
				PersonFullDetailsModel result = new PersonFullDetailsModel();
				DBPerson person = input.getPerson();
				fillTeaserBase(person, result);
				PersonId personId = person.getId();
				ProfileId profileId = personId.asProfileId();
				result.setMay(may.get(Optional.of(profileId)));

				// Queried per person inside the transform, so each details model costs one
				// friends-service call.
				result.setInvitationPending(_friendsService.hasInvited(personId, _authorizationContext.getUserId()));

				result.setComponents(ImmutableList.copyOf(visibleComponents.row(personId).values()));
				result.setOtherUserDoNotSeeAllComponents(false);

				// Tested over every value in the whole table, not just this person's row, so with
				// several profiles it reflects all of them.
				result.setNotAllComponentIsVisibleForCurrentUser(!Iterables.all(visibleComponents.values(), ComponentModel.IS_VISIBLE_PREDICATE));
				
				// A person without an entry is treated as not allowed to chat.
				Boolean mayChatWith = mayChatWithPersons.get(personId);
				result.setMayChatWith(mayChatWith != null && mayChatWith);
				
				return result;
			});
		}

		/**
		 * Invisible or unreadable profiles get a details placeholder carrying only id, name text
		 * and the three status flags.
		 */
		@Override
		PersonDetailsModel createPlaceholder(PersonId id, String secretProfile, boolean deleted, boolean active,
				boolean blocked)
		{
			return new PersonPlaceholderDetailsModel(id, secretProfile, deleted, active, blocked);
		}
	}
}
