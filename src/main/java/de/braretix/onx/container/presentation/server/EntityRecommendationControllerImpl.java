/*
 * Lets the current user recommend entities to persons, add persons to entities as members or event
 * attendees, and fetch the data the matching dialogs need first. Each public method starts by
 * taking the current user's authorization context from the session provider, then hands off to
 * business services. The two batch operations load entities by id and split them into permitted
 * and not permitted with one authorization filter. They run the operation for permitted entities
 * and record a localized error for the rest, all in one FailedAndSuccessfulActionsDetails builder.
 * Per-person outcomes come back as multisets of result keys, which are turned into localized
 * summary strings keyed by outcome.
 */
package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.I18nServiceException;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityRecommendationService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.presentation.shared.EntityRecommendationController;
import de.braretix.onx.container.presentation.shared.model.AddMemberOperation;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;
import de.braretix.onx.container.presentation.shared.util.AddMemberOperationActionVisitor;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.AddMemberSetupData;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInviteOrRecommendSetupData;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.InvitationResultKey;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Every field is final and set only in the constructor, so the controller keeps no per-request
 * state of its own; each call works only with the authorization context it fetches.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityRecommendationControllerImpl implements EntityRecommendationController {
	private final SessionAuthorizationContextProvider _authorizationContextProvider;
	private final EntityService _entityService;
	private final EntityDetailsService _entityDetailsService;
	private final I18nService _i18nService;
	private final EntityRecommendationService _entityRecommendationService;
	private final FriendsService _friendsService;
	private final EntityMemberWorkflowService _entityMemberWorkflowService;
	private final EntityEventWorkflowService _entityEventWorkflowService;
	private final MultiWikiService _multiWikiService;
	private final Settings _settings;
	private final InternalLinkService _internalLinkService;
	private final ProfileTeaserService _profileTeaserService;


	/**
	 * Spring injects all twelve collaborators through this constructor; the parameter order
	 * differs from the field order, so match by name when adding one.
	 */
	@Autowired
	public EntityRecommendationControllerImpl(final EntityRecommendationService entityRecommendationService, final EntityService entityService,
			final EntityDetailsService entityDetailsService, final SessionAuthorizationContextProvider authorizationContextProvider,
			final I18nService i18nService, final FriendsService friendsService,
			final EntityMemberWorkflowService entityMemberWorkflowService, final EntityEventWorkflowService entityEventWorkflowService,
			final MultiWikiService multiWikiService, final Settings settings, final InternalLinkService internalLinkService,
			final ProfileTeaserService profileTeaserService) {
		super();
		_authorizationContextProvider = authorizationContextProvider;
		_entityService = entityService;
		_entityDetailsService = entityDetailsService;
		_i18nService = i18nService;
		_entityRecommendationService = entityRecommendationService;
		_friendsService = friendsService;
		_entityMemberWorkflowService = entityMemberWorkflowService;
		_entityEventWorkflowService = entityEventWorkflowService;
		_multiWikiService = multiWikiService;
		_settings = settings;
		_internalLinkService = internalLinkService;
		_profileTeaserService = profileTeaserService;
	}


	/**
	 * Validates the request, then recommends each permitted entity to every selected person.
	 * Persons are reduced to their non-null ids. Requests with no ids, a message longer than 4000
	 * characters, or editor types chosen for more than one entity are rejected with a localized
	 * I18nServiceException before any entity is loaded.
	 */
	@Override
	public FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>> recommendEntitiesToSelectedPersons(
			final ImmutableSet<Person> selectedPersons, final ImmutableSet<EntityId> entityIds, final String recommendationMessage,
			final ImmutableSet<ComponentType> selectedEditorTypes) {
		final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// Persons without an id are dropped and repeated ids collapse, so three selected persons
		// where one has no id give a set of two ids.
		final ImmutableSet<PersonId> personIds = FluentIterable.from(selectedPersons).transform(p -> p.getId()).filter(Predicates.notNull()).toSet();
		if (CollectionUtil.isEmpty(personIds)) {
			I18nMessagesFactory factory = new I18nMessagesFactory();
			throw new I18nServiceException(factory.getMessage(factory.createProxy(BasicConstants.class).pleaseSelectAtLeastOnePerson()));
		}
		if (recommendationMessage.length() > 4000) {
			I18nMessagesFactory factory = new I18nMessagesFactory();
			throw new I18nServiceException(factory.getMessage(factory.createProxy(BasicConstants.class).recommendationMessageLengthExceeded()));
		}
		// Editor types may only be chosen for a single entity: two entity ids with one selected
		// editor type are rejected, while two ids with no editor types pass.
		if (entityIds.size() > 1 && !CollectionUtil.isEmpty(selectedEditorTypes)) {
			I18nMessagesFactory factory = new I18nMessagesFactory();
			throw new I18nServiceException(
					factory.getMessage(factory.createProxy(BasicConstants.class).noEntitySpecificComponentsWhenRecommendingMultipleEntities()));
		}

		final FailedAndSuccessfulActionsDetails.Builder<EntityId, ImmutableMap<InvitationResultKey, String>> result = FailedAndSuccessfulActionsDetails
				.getBuilder();

		// Only entities present in the returned map are reported, so an id missing from it gets
		// neither details nor an error entry.
		final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);

		// Permission is checked once for the whole batch, and the loop then only tests membership
		// in the allowed set.
		ImmutableSet<EntityId> allowedIds = authorizationContext.filterAllowedIds(entityIds, StaticEntityAction.ENTITY_RECOMMEND);

		for (final DBEntity entity : entities.values()) {
			// Messages are chosen per entity type and in the user's locale, so each entity's
			// wording matches its own kind.
			final EntityMessages entityMessages = _i18nService.getEntityMessagesByEntityType(entity.getType(), authorizationContext.getLocale());
			if (allowedIds.contains(entity.getId())) {
				ImmutableMultiset<InvitationResultKey> personsWithRecommendation = _entityRecommendationService.recommendEntityToPersons(entity.getId(),
						personIds, authorizationContext, recommendationMessage, selectedEditorTypes);
				result.addDetails(entity.getId(), getSuccessfulRecommendationMessages(personsWithRecommendation, entityMessages));
			} else if (!personIds.isEmpty()) {
				result.addErrorMessage(entity.getId(), entityMessages.notAllowedToSendRecommendationToUsers(personIds.size()));
			}
		}
		return result.build();
	}


	/**
	 * Turns per-person recommendation outcomes into at most two localized strings. Counts of 1 use
	 * the singular message and larger counts the numbered one. A count of 0 leaves that key out,
	 * and keys other than these two are ignored. For example, three RECOMMENDED and one
	 * ALREADY_RECOMMENDED give "x sent" with 3 and the singular "skipped" message.
	 */
	@Nonnull
	private ImmutableMap<InvitationResultKey, String> getSuccessfulRecommendationMessages(final ImmutableMultiset<InvitationResultKey> numberOfRecommendations,
			final EntityMessages entityMessages) {
		final int alreadyRecommended = numberOfRecommendations.count(InvitationResultKey.ALREADY_RECOMMENDED);
		final int recommended = numberOfRecommendations.count(InvitationResultKey.RECOMMENDED);

		ImmutableMap.Builder<InvitationResultKey, String> messagesBuilder = ImmutableMap.builder();
		if (recommended == 1) {
			messagesBuilder.put(InvitationResultKey.RECOMMENDED, entityMessages.oneRecommendationWasSent());
		} else if (recommended > 1) {
			messagesBuilder.put(InvitationResultKey.RECOMMENDED, entityMessages.xRecommendationsWereSent(recommended));
		}
		if (alreadyRecommended == 1) {
			messagesBuilder.put(InvitationResultKey.ALREADY_RECOMMENDED, entityMessages.oneRecommendationWasSkipped());
		} else if (alreadyRecommended > 1) {
			messagesBuilder.put(InvitationResultKey.ALREADY_RECOMMENDED, entityMessages.xRecommendationsWereSkipped(alreadyRecommended));
		}
		return messagesBuilder.build();
	}


	/**
	 * The service receives the authorization context, so any permission check on removal happens
	 * there.
	 */
	@Override
	public void removeRecommendation(final EntityId entityId) {
		final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		_entityRecommendationService.removeRecommendation(entityId, authorizationContext);
	}


	/**
	 * Collects what the invite or recommend dialog needs: whether the user has any contacts, and,
	 * for a given entity, whether HTML content and the multi-wiki section may be chosen.
	 */
	@Override
	public EntityInviteOrRecommendSetupData getInviteOrRecommendSetupData(final EntityId selectedEntity) {
		AuthorizationContext authContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		boolean hasContacts = _friendsService.getFriendCount(authContext.getUserId(), authContext) > 0;
		EntityDetails entityDetails = null;
		boolean maySelectHtmlContent = false;
		boolean maySelectMultiWiki = false;

		// A null entity means there is no entity context, so both flags stay false and the details
		// stay null.
		if (selectedEntity != null) {
			maySelectHtmlContent = authContext.may(selectedEntity, StaticEntityAction.ENTITY_SELECT_HTML_CONTENT);
			// Entity details and the multi-wiki check are only fetched when HTML content selection
			// is allowed; otherwise the multi-wiki flag stays false even if the section would be
			// visible.
			if (maySelectHtmlContent) {
				entityDetails = _entityDetailsService.getDetailsById(selectedEntity, authContext);
				maySelectMultiWiki = _multiWikiService.isFirstMultiWikiSectionVisible(selectedEntity, authContext);
			}
		}


		return new EntityInviteOrRecommendSetupData(hasContacts, maySelectHtmlContent, maySelectMultiWiki, entityDetails);
	}


	/**
	 * The add-member dialog only needs to know whether the current user has at least one friend.
	 */
	@Override
	public AddMemberSetupData getAddMemberSetupData() {
		AuthorizationContext authContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		boolean hasContacts = _friendsService.getFriendCount(authContext.getUserId(), authContext) > 0;
		return new AddMemberSetupData(hasContacts);
	}


	/**
	 * Adds the given persons to each permitted entity in the role that the operation selects. It
	 * keeps the same empty-person check and the same per-entity split into details or errors as
	 * recommendations, but it has no message or editor-type limits.
	 */
	@Override
	public FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<AddMemberResultKey, String>> addMember(final AddMemberOperation operation,
			final ImmutableSet<EntityId> entityIds, final ImmutableSet<Person> persons) {
		final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		final ImmutableSet<PersonId> personIds = FluentIterable.from(persons).transform(p -> p.getId()).filter(Predicates.notNull()).toSet();

		if (CollectionUtil.isEmpty(personIds)) {
			I18nMessagesFactory factory = new I18nMessagesFactory();
			throw new I18nServiceException(factory.getMessage(factory.createProxy(BasicConstants.class).pleaseSelectAtLeastOnePerson()));
		}
		final FailedAndSuccessfulActionsDetails.Builder<EntityId, ImmutableMap<AddMemberResultKey, String>> result = FailedAndSuccessfulActionsDetails
				.getBuilder();

		final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);

		// The visitor maps the operation to the action that must be allowed. Entities are wrapped
		// as items so the context can filter them, and their ids are then taken back out for the
		// membership test below.
		Iterable<EntityItem> allowed = authorizationContext
				.filterAllowedItems(FluentIterable.from(entities.values()).transform(EntityItem.FROM_DBENTITY), operation.accept(AddMemberOperationActionVisitor.INSTANCE));
		ImmutableSet<EntityId> allowedIds = FluentIterable.from(allowed).transform(Identifiables.toId()).toSet();
		for (final DBEntity entity : entities.values()) {
			final EntityMessages entityMessages = _i18nService.getEntityMessagesByEntityType(entity.getType(), authorizationContext.getLocale());
			final EntityId entityId = entity.getId();
			if (allowedIds.contains(entityId)) {
				final ImmutableMultiset<AddMemberResultKey> opResult = executeAddMemberOperation(entityId, operation, personIds, authorizationContext);
				result.addDetails(entityId, getAdMemberMessages(opResult, entityMessages));
			} else if (personIds.size() > 0) {
				// Unlike recommendations, this error also names the entity and its type, beside
				// the person count.
				result.addErrorMessage(entityId, entityMessages.notAllowedAddUsers(personIds.size(), entity.getName(), entity.getType()));
			}
		}

		return result.build();
	}


	/**
	 * Dispatches on the operation kind. Plain membership goes through the member workflow with
	 * default change options. The four event variants go through the event workflow with the
	 * matching attendance role. Each branch returns one result key per person outcome, counted by
	 * getAdMemberMessages.
	 */
	@Nonnull
	private ImmutableMultiset<AddMemberResultKey> executeAddMemberOperation(final EntityId entityId, final AddMemberOperation operation,
			final ImmutableSet<PersonId> personIds, final AuthorizationContext authorizationContext) {
		return operation.accept(new AddMemberOperation.Visitor<ImmutableMultiset<AddMemberResultKey>>() {

			@Override
			public ImmutableMultiset<AddMemberResultKey> visitMember() {
				return _entityMemberWorkflowService.managerAssignRoleToPerson(entityId, personIds, EntityMemberRole.MEMBER,
						MemberChangeOptions.buildDefaultWith(authorizationContext), authorizationContext);
			}


			@Override
			public ImmutableMultiset<AddMemberResultKey> visitWaitingList() {
				return _entityEventWorkflowService.managerAssignRoleToPerson(entityId, personIds, EntityMemberRole.EVENT_IS_ON_WAITINGLIST,
						authorizationContext);
			}


			@Override
			public ImmutableMultiset<AddMemberResultKey> visitAttending() {
				return _entityEventWorkflowService.managerAssignRoleToPerson(entityId, personIds, EntityMemberRole.EVENT_IS_ATTENDING, authorizationContext);
			}


			@Override
			public ImmutableMultiset<AddMemberResultKey> visitMaybeAttending() {
				return _entityEventWorkflowService.managerAssignRoleToPerson(entityId, personIds, EntityMemberRole.EVENT_IS_MAYBE_ATTENDING,
						authorizationContext);
			}


			@Override
			public ImmutableMultiset<AddMemberResultKey> visitNotAttending() {
				return _entityEventWorkflowService.managerAssignRoleToPerson(entityId, personIds, EntityMemberRole.EVENT_IS_NOT_ATTENDING,
						authorizationContext);
			}
		});
	}


	/**
	 * Builds at most two localized strings from the add results, with no singular special case.
	 * For example, two ALREADY_MEMBER and zero MEMBER_ADDED give only the skipped entry with count
	 * 2. Any other result keys are not reported.
	 */
	@Nonnull
	private ImmutableMap<AddMemberResultKey, String> getAdMemberMessages(final ImmutableMultiset<AddMemberResultKey> opResult,
			final EntityMessages entityMessages) {
		ImmutableMap.Builder<AddMemberResultKey, String> result = ImmutableMap.builder();
		int skipped = opResult.count(AddMemberResultKey.ALREADY_MEMBER);
		if (skipped > 0) {
			result.put(AddMemberResultKey.ALREADY_MEMBER, entityMessages.memberSkipped(skipped));
		}
		int success = opResult.count(AddMemberResultKey.MEMBER_ADDED);
		if (success > 0) {
			result.put(AddMemberResultKey.MEMBER_ADDED, entityMessages.membersSuccesfulAdded(success));
		}
		return result.build();
	}


	/**
	 * Returns a teaser for each requested person plus whether that person may read the entity's
	 * details, which the recommendation dialog can use to flag recipients. Ids with no teaser drop
	 * out, because the result is built from the teaser map.
	 */
	@Override
	public ImmutableMap<PersonId, EntityRecommendationPersonModel> getPersonsAndVisiblities(final EntityId entityId, final Set<PersonId> personIds) {

		AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		ImmutableMap<PersonId, PersonTeaserModel> teasers = _profileTeaserService.getPersonTeasersByIds(personIds, authCtx);
		BasePersonIndependentAuthorizationContext piAuthCtx = authCtx.getPersonIndependentAuthorizationContext();
		// The person-independent context checks each teaser owner's read permission on the entity,
		// and only the group marked allowed is kept.
		ImmutableSet<PersonId> allowed = piAuthCtx.groupByAllowed(entityId, StaticEntityAction.ENTITY_READ_DETAILS, teasers.keySet()).get(Boolean.TRUE);

		// Maps.transformValues returns a lazy view, so copying it into an ImmutableMap runs the
		// conversion once per entry now and not again on each later read.
		return ImmutableMap.copyOf(Maps.transformValues(teasers, new NullPermeableFunction<PersonTeaserModel, EntityRecommendationPersonModel>() {
			@Override
			protected EntityRecommendationPersonModel applySafe(final PersonTeaserModel input) {
				return new EntityRecommendationPersonModel(input, allowed.contains(input.getId()));
			}
		}));
	}
}
