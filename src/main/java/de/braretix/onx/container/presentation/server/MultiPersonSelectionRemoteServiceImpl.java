/*
 * Maintains a multi-person selection for a picker without keeping any server-side state: each call
 * receives the current selection as an ImmutableSet and returns a new one. The add operations
 * gather person ids from an entity's visible and inherited members or from the current user's
 * friends. They filter only those new ids to public profiles and merge them with the selection.
 * The merged set is then paged and each person on the page is turned into PersonDetails with badge
 * data, which getSelectedPersonList also does for plain paging.
 */
package de.braretix.onx.container.presentation.server;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteService;
import de.braretix.onx.container.presentation.shared.model.PersonSelectionChangeResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.PersonDetails;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MultiPersonSelectionRemoteServiceImpl implements MultiPersonSelectionRemoteService {
	@Autowired
	private PersonService _personService;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private EntityMemberService _entityMemberService;

	@Autowired
	private FriendsService _friendsService;

	/**
	 * Cuts the requested page from the selection, converts it, and copies the sublist's max count
	 * so the client still sees the full selection size.
	 */
	@Override
	public ListAndCount<PersonDetails> getSelectedPersonList(final ImmutableSet<Person> currentSelected,
			final int offset, final int limit) {
		final ListAndCount<Person> personSublist = CollectionUtil.nullSafeListAndCount(currentSelected.asList(), offset,
				limit);
		final List<PersonDetails> convertToInviteeDetails = convertToPersonDetails(personSublist,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
		final ListAndCount<PersonDetails> result = new ListAndCount<>();
		result.setMaxCount(personSublist.getMaxCount());
		result.addAll(convertToInviteeDetails);
		return result;
	}

	@Override
	public PersonSelectionChangeResult addMembersOfEntityToSelectedPersonList(
			final ImmutableSet<Person> currentSelected,
			final EntityId entityId,
			final int offset, final int limit, final AddSelectedPersonListCheckAction checkAction) {

		final AuthorizationContext context = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// The permission check runs before the null test on entityId, so check is called with
		// whatever id was supplied, including null.
		context.check(entityId, checkAction.getAction());

		final Set<PersonId> persons;

		// Without an entity nothing is added, and the result is just the current selection paged
		// again.
		if (entityId == null) {
			persons = ImmutableSet.of();
		} else {

			final List<EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityId(entityId);

			// Only direct members with the visible-member role are taken; invisible roles never
			// enter the selection.
			final Iterable<PersonId> filteredMembers = FluentIterable.from(members)
					.filter(EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.VISIBLE_MEMBER))
					.transform(
							EntityMember.GET_PERSON_ID);

			// The set builder merges direct members with members inherited through both the member
			// and admin roles, collapsing ids that appear in more than one source.
			final ImmutableSet.Builder<PersonId> participantsBuilder = ImmutableSet.builder();
			participantsBuilder.addAll(filteredMembers);
			participantsBuilder.addAll(_entityMemberService
					.getInheritedMembers(
							InheritsRole.INHERIT_MEMBERS, ImmutableSet.of(entityId))
					.get(entityId));
			participantsBuilder.addAll(_entityMemberService
					.getInheritedMembers(
							InheritsRole.INHERIT_ADMINS, ImmutableSet.of(entityId))
					.get(entityId));
			persons = participantsBuilder.build();

		}

		return addPersonIdsToSelectedPersonList(currentSelected, persons, offset, limit, context);
	}

	@Nonnull
	private PersonSelectionChangeResult addPersonIdsToSelectedPersonList(
			@Nonnull final ImmutableSet<Person> currentSelected,
			@Nonnull final Collection<PersonId> persons,
			final int offset, final int limit,
			@Nonnull final AuthorizationContext context) {
		// First merges the ids into a new selection, then pages that new selection, so the
		// returned page already reflects the addition.
		final ImmutableSet<Person> newSelection = addPersonIdsToSelectedPersonList(currentSelected, persons, context);
		return new PersonSelectionChangeResult(newSelection, getSelectedPersonList(newSelection, offset, limit));
	}

	@Override
	public PersonSelectionChangeResult addContactsToSelectedPersonList(final ImmutableSet<Person> currentSelected,
			final int offset, final int limit) {
		final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// The contacts are the friends of the current user, resolved from the user id in the
		// session's authorization context.
		final ImmutableSet<PersonId> persons = _friendsService.getFriendIdsOfId(authCtx.getUserId());
		return addPersonIdsToSelectedPersonList(currentSelected, persons, offset, limit, authCtx);
	}

	@Nonnull
	private ImmutableSet<Person> addPersonIdsToSelectedPersonList(@Nonnull final ImmutableSet<Person> currentSelected,
			@Nonnull final Collection<PersonId> personIds,
			@Nonnull final AuthorizationCheckContext authCtx) {

		// Only the new persons are filtered to public profiles; the current selection is kept as it is.
		final ImmutableSet<PersonId> filteredPublicProfiles = _personService.filterPublicProfiles(personIds, authCtx);

		// New persons are added before the current selection, so with ImmutableSet's insertion
		// order they come first in the paged list.
		final ImmutableSet.Builder<Person> result = ImmutableSet.builder();

		for (final PersonId pid : filteredPublicProfiles) {
			result.add(new Person(pid));
		}
		result.addAll(currentSelected);
		return result.build();
	}

	private List<PersonDetails> convertToPersonDetails(final List<Person> personList,
			@Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {
		// A null list is returned as null rather than an empty list.
		if (personList == null) {
			return null;
		}
		// Ids are collected first so that every badge on the page is fetched in one service call.
		final ImmutableSet.Builder<PersonId> personIds = ImmutableSet.builder();
		for (final Person person : personList) {
			final PersonId personId = person.getId();
			personIds.add(personId);
		}

		final Map<PersonId, PersonBadgeModel> personBadges = _profileTeaserService.getPersonBadgesByIds(
				personIds.build(), authorizationContext);

		final List<PersonDetails> result = new ArrayList<>();
		for (final Person person : personList) {
			final PersonId personId = person.getId();
			final PersonBadgeModel personBadge = personBadges.get(personId);
			// Persons without a badge are left out, so a page can hold fewer entries than the
			// limit while the max count set by the caller stays the same.
			if (personBadge != null) {
				result.add(new PersonDetails(personBadge, person));
			}
		}
		return result;
	}

}
