/*
 * Records which items a user likes and subscribes to, reports like status, counts and recent
 * likers, works out which subscribers of an item and its parents still have permission and should
 * get mail, and issues and redeems encrypted unsubscribe tokens. Writes check the caller's
 * permission on the auth context, store through the write data service, copy subscribed states
 * onto the workstream messages that carry the items as attachments, and send search update events
 * for the changed ids. Reads first filter items by LIKE_SUBSCRIBE_READ. Event bus handlers refresh
 * subscriber counts and, when entity roles change, unsubscribe people who lost permission.
 */
package de.braretix.onx.like.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonDeactivatedOrDeletedEvent;
import de.braretix.onx.events.SubscriberUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.secret.business.AESSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.Base64EncoderDecoder;
import de.braretix.onx.util.server.EncoderDecoder;
import de.braretix.onx.util.server.JucoSecurityException;
import de.braretix.onx.util.server.Utf8StringToByteArrayEncoder;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("likeService")
@ParametersAreNonnullByDefault
public class LikeServiceImpl implements ServerEventHandler, LikeService {
	/**
	 * The three actions whose permissions are queried per item; the granted subset is handed to
	 * LikeStatus and SubscriptionStatus.
	 */
	private static final ImmutableSet<? extends Action> LIKE_ACTIONS = ImmutableSet.of(
			StaticItemAction.LIKE_SUBSCRIBE, StaticItemAction.UNLIKE_UNSUBSCRIBE,
			StaticItemAction.LIKE_SUBSCRIBE_READ);

	/**
	 * Cap on recent likers shown per item; the requesting user is skipped and does not count
	 * toward it.
	 */
	private static final int MAX_RECENT_PER_ID = 2;

	/**
	 * Maps an item id to the search update event for it; a startpage maps to its owner's profile
	 * id, and any id kind without an override yields absent, so no event is sent for it.
	 */
	private static final Function<ItemId, Optional<SubscriberUpdateEvent>> UPDATE_EVENT_FOR_ITEM_ID = new DefaultItemIdVisitor<Optional<SubscriberUpdateEvent>>() {
		@Override
		public Optional<SubscriberUpdateEvent> visit(EntityId entityId) {
			return onChange(entityId);
		}

		@Override
		public Optional<SubscriberUpdateEvent> visit(ProfileId profileId) {
			return onChange(profileId);
		}

		@Override
		public Optional<SubscriberUpdateEvent> visit(StartpageId startpageId) {
			return onChange(startpageId.asPersonId().asProfileId());
		}

		@Override
		public Optional<SubscriberUpdateEvent> visit(WorkstreamMessageId workstreamMessageId) {
			return onChange(workstreamMessageId);
		}

		@Override
		public Optional<SubscriberUpdateEvent> visit(DriveDocumentId driveDocumentId) {
			return onChange(driveDocumentId);
		}

		@Nonnull
		private Optional<SubscriberUpdateEvent> onChange(@Nonnull ItemId itemId) {
			return Optional.of(new SubscriberUpdateEvent(itemId));
		}

		@Override
		public Optional<SubscriberUpdateEvent> visitDefault(ItemId globalId) {
			return Optional.absent();
		}

	};

	@Autowired
	private I18nService _i18nService;

	@Autowired
	private ItemService _itemService;

	@Autowired
	private LikeWriteDataService _likeWriteService;

	@Autowired
	private LikeReadDataService _likeReadService;

	@Autowired
	private PersonService _personService;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private UpdateEventHandler _searchUpdateHandler;

	@Autowired
	private AuthorizationContextProvider _authCtxProvider;

	@Autowired
	private SecretService _secretService;

	@Autowired
	private WorkstreamDataService _workstreamDataService;

	/**
	 * The permission check runs before any write. Liking also subscribes, which reaches parent
	 * workstream messages; unliking sets UNSUBSCRIBED through the public method, whose per-id
	 * result is discarded here.
	 */
	@Override
	public void setLikeAndSubscription(ItemId id, boolean like, AuthorizationCheckContextWithUserId auhtCtx) {
		PersonId liker = auhtCtx.getUserId();
		auhtCtx.check(id, like ? StaticItemAction.LIKE_SUBSCRIBE : StaticItemAction.UNLIKE_UNSUBSCRIBE);
		if (like) {
			_likeWriteService.like(id, liker);
			subscribeToItems(ImmutableSet.of(id), auhtCtx);
		} else {
			_likeWriteService.unlike(id, liker);
			setSubscriptionState(ImmutableSet.of(id), SubscriptionState.UNSUBSCRIBED, auhtCtx);
		}
	}

	/**
	 * Ids the caller may not subscribe to are skipped without any report.
	 */
	@Override
	public void subscribeToItems(Set<? extends ItemId> ids, AuthorizationCheckContextWithUserId authCtx) {
		setSubscriptionStateInternal(ids, SubscriptionState.SUBSCRIBED, authCtx);
	}

	/**
	 * Returns the stored status for each id that passed the permission filter, and a localized
	 * noPermission error for each that did not. Example: ids {A, B} with only A allowed gives
	 * details for A and an error for B.
	 */
	@Override
	public FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus> setSubscriptionState(Set<? extends ItemId> ids, SubscriptionState state,
			AuthorizationCheckContextWithUserId authCtx) {
		ImmutableSet<? extends ItemId> filteredIds = setSubscriptionStateInternal(ids, state, authCtx);

		BasicConstants basicConstants = _i18nService.getLocalizedMessages(authCtx.getLocale()).basicConstants();
		FailedAndSuccessfulActionsDetails.Builder<ItemId, SubscriptionStatus> result = FailedAndSuccessfulActionsDetails.getBuilder();
		// Read back after the write so the details show the state as stored.
		ImmutableMap<ItemId, SubscriptionStatus> subscriptions = getExplicitSubscriptionStatus(filteredIds, authCtx);
		for (ItemId id : filteredIds) {
			result.addDetails(id, subscriptions.get(id));
		}
		for (ItemId id : Sets.difference(ids, filteredIds)) {
			result.addErrorMessage(id, basicConstants.noPermission());
		}
		return result.build();
	}

	/**
	 * Returns the subset of ids that passed the permission check; only that subset is written and
	 * sent to search. The empty check also ends the recursion through
	 * subscribeToParentWorkstreamMessage once a level finds no messages.
	 */
	@Nonnull
	private ImmutableSet<? extends ItemId> setSubscriptionStateInternal(Set<? extends ItemId> ids, SubscriptionState state,
			AuthorizationCheckContextWithUserId authCtx) {
		if (ids.isEmpty()) {
			return ImmutableSet.of();
		}
		// Only SUBSCRIBED itself is checked against LIKE_SUBSCRIBE; every other state,
		// SUBSCRIBED_WITHOUT_MAIL included, is checked against UNLIKE_UNSUBSCRIBE.
		Action action = state == SubscriptionState.SUBSCRIBED
				? StaticItemAction.LIKE_SUBSCRIBE
				: StaticItemAction.UNLIKE_UNSUBSCRIBE;
		ImmutableSet<? extends ItemId> filteredIds = authCtx.filterAllowedIds(ids, action);
		PersonId subscriber = authCtx.getUserId();

		// Built as person to ids and inverted, giving the item-to-person multimap the write
		// service takes.
		ImmutableSetMultimap<ItemId, PersonId> subscriptions = ImmutableSetMultimap.<PersonId, ItemId> builder()
				.putAll(subscriber, filteredIds).build().inverse();
		_likeWriteService.setSubscriptionStateAndType(subscriptions, state, SubscriptionType.DEFAULT, false);
		// Any subscribed state is copied onto the workstream messages that have these items as
		// attachments, with their own permission check and search update.
		if (state.isSubscribed()) {
			subscribeToParentWorkstreamMessage(filteredIds, state, authCtx);
		}
		updateSearch(filteredIds);
		return filteredIds;
	}

	/**
	 * The map values are message ids; copying them into a set collapses a message shared by
	 * several attachments to one entry.
	 */
	private void subscribeToParentWorkstreamMessage(ImmutableSet<? extends ItemId> filteredIds, SubscriptionState state, AuthorizationCheckContextWithUserId authCtx) {
		setSubscriptionStateInternal(
				ImmutableSet.copyOf(_workstreamDataService.getMicroblogEntryIdsByAttachments(filteredIds).values()), state, authCtx);
	}

	/**
	 * Absent optionals become empty sets and vanish in the concat, so only id kinds the visitor
	 * handles produce events.
	 */
	private void updateSearch(ImmutableSet<? extends ItemId> filteredIds) {
		_searchUpdateHandler.onChanges(FluentIterable.from(filteredIds)
				.transform(UPDATE_EVENT_FOR_ITEM_ID)
				.transformAndConcat(Optional::asSet));
	}

	/**
	 * Keeps at most MAX_RECENT_PER_ID likers per item in the read service's order, leaving out the
	 * requester. Example: likers [me, P1, P2, P3] give [P1, P2]. All kept likers go into one set
	 * so their teasers are fetched in a single call.
	 */
	@Nonnull
	private Multimap<ItemId, PersonTeaserModel> filterRecentLikers(ImmutableSet<? extends ItemId> items,
			AuthorizationCheckContextWithUserId authorizationContext) {
		ImmutableSetMultimap<ItemId, PersonId> unfiltered = _likeReadService.getRecentLikers(items);
		ListMultimap<ItemId, PersonId> filtered = ArrayListMultimap.create();
		Set<PersonId> likers = new HashSet<>();
		for (Entry<ItemId, Collection<PersonId>> e : unfiltered.asMap().entrySet()) {
			int count = 0;
			Iterator<PersonId> iterator = e.getValue().iterator();
			// The requester is skipped without raising count, so a user's own like does not use up
			// a slot.
			while (count < MAX_RECENT_PER_ID && iterator.hasNext()) {
				PersonId p = iterator.next();
				if (!p.equals(authorizationContext.getUserId())) {
					filtered.put(e.getKey(), p);
					likers.add(p);
					count++;
				}
			}
		}

		// The view looks up teasers lazily; a liker with no teaser visible to the requesting user
		// is left out of the result.
		return Multimaps.filterValues(Multimaps.transformValues(
				filtered,
				Functions.forMap(_profileTeaserService.getPersonTeasersByIds(likers, authorizationContext), null)),
				Predicates.notNull());
	}

	/**
	 * Loads the items so permissions can be checked on them, then shares the map-based path.
	 */
	@Override
	public <T extends ItemId> ImmutableMap<T, LikeStatus> getLikes(Iterable<T> ids,
			AuthorizationCheckContextWithUserId authorizationCheckContext) {
		ImmutableMap<T, Item<? extends T>> items = _itemService.getByIds(ids);
		return getLikes(items, authorizationCheckContext);
	}

	/**
	 * Maps.uniqueIndex rejects two items with the same id, so the input must hold each id once.
	 */
	@Override
	public <T extends ItemId> ImmutableMap<T, LikeStatus> getLikesForItems(Iterable<? extends Item<? extends T>> items,
			AuthorizationCheckContextWithUserId authorizationCheckContext) {
		ImmutableMap<T, ? extends Item<? extends T>> itemMap = Maps.uniqueIndex(items, Identifiables.toId());
		return getLikes(itemMap, authorizationCheckContext);
	}

	/**
	 * Only items the user may read get an entry; others are missing from the map rather than
	 * mapped to a default. Each lookup below is one batch call for all allowed ids.
	 */
	@Nonnull
	private <T extends ItemId> ImmutableMap<T, LikeStatus> getLikes(ImmutableMap<T, ? extends Item<? extends T>> items,
			AuthorizationCheckContextWithUserId authorizationCheckContext) {
		Iterable<? extends Item<? extends T>> allowedItems = allowedItems(authorizationCheckContext, items);
		final ImmutableSet<T> allowedIds = FluentIterable.from(allowedItems)
				.transform(Identifiables.toId())
				.filter(Predicates.notNull())
				.toSet();
		// Holds every item the user likes, not just these ids; it is used only for membership
		// tests.
		final Set<ItemId> myLikes = _likeReadService.getLikesByPersonId(authorizationCheckContext.getUserId());
		final Map<ItemId, Integer> likesCount = _likeReadService.getLikesCount(allowedIds);
		final Multimap<ItemId, PersonTeaserModel> recentLikers = filterRecentLikers(allowedIds, authorizationCheckContext);
		// Keyed by Optional of the id, so lookups below wrap the id the same way.
		final ImmutableSetMultimap<Optional<T>, Action> may = authorizationCheckContext.may(allowedItems, LIKE_ACTIONS);
		return FluentIterable.from(allowedIds).toMap(new NullPermeableFunction<T, LikeStatus>() {

			@Override
			protected LikeStatus applySafe(T input) {
				return new LikeStatus(
						myLikes.contains(input),
						may.get(Optional.of(input)),
						Numbers.intValue(likesCount.get(input)),
						ImmutableList.copyOf(recentLikers.get(input)));
			}
		});

	}

	/**
	 * Shared by getLikes and getLikeCount so both apply the same LIKE_SUBSCRIBE_READ filter.
	 */
	@Nonnull
	private <T extends ItemId> Iterable<? extends Item<? extends T>> allowedItems(
			AuthorizationCheckContext authorizationCheckContext, ImmutableMap<T, ? extends Item<? extends T>> items) {
		return authorizationCheckContext.filterAllowedItems(items.values(), StaticItemAction.LIKE_SUBSCRIBE_READ);
	}

	/**
	 * Needs no user id on the context; counts for items the caller may not read are left out.
	 */
	@Override
	public ImmutableMap<ItemId, Integer> getLikeCount(Set<? extends ItemId> ids,
			AuthorizationCheckContext authCtx) {
		Iterable<? extends Item<?>> allowed = allowedItems(authCtx, _itemService.getByIds(ids));
		ImmutableSet<ItemId> allowedIds = FluentIterable.from(allowed)
				.transform(Identifiables.toId())
				.filter(Predicates.notNull())
				.toSet();

		return _likeReadService.getLikesCount(allowedIds);
	}

	/**
	 * Every input id gets an entry, readable or not; the stored state shows only with
	 * LIKE_SUBSCRIBE_READ, otherwise UNSUBSCRIBED. Ids must be distinct, as ImmutableMap.Builder
	 * rejects duplicate keys on build. One subscription lookup and one permission lookup cover all
	 * ids.
	 */
	@Override
	public ImmutableMap<ItemId, SubscriptionStatus> getExplicitSubscriptionStatus(Iterable<? extends ItemId> ids,
			AuthorizationCheckContextWithUserId authorizationCheckContext) {
		ImmutableMap.Builder<ItemId, SubscriptionStatus> result = ImmutableMap.builder();
		PersonId personId = authorizationCheckContext.getUserId();
		ImmutableTable<ItemId, PersonId, SubscriptionModel> explicitSubscriptions = _likeReadService.getExplicitSubscriptions(
				ImmutableSetMultimap.<PersonId, ItemId> builder().putAll(personId, ids).build().inverse());
		ImmutableSetMultimap<Optional<ItemId>, Action> may = authorizationCheckContext.mayByIds(ids, LIKE_ACTIONS);

		for (ItemId id : ids) {
			SubscriptionModel subscriptionModel = explicitSubscriptions.get(id, personId);
			ImmutableSet<Action> permissions = may.get(Optional.fromNullable(id));
			SubscriptionState state = subscriptionModel != null && permissions.contains(StaticItemAction.LIKE_SUBSCRIBE_READ)
					? subscriptionModel.getState()
					: SubscriptionState.UNSUBSCRIBED;
			result.put(id, new SubscriptionStatus(state, permissions, true));
		}

		return result.build();
	}

	/**
	 * A person becoming active changes who counts as a subscriber, so the cached counts are
	 * refreshed.
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void onPersonActivated(PersonActivatedEvent e) {
		_likeReadService.refreshSubscriptionsCount();
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonDeactivated(PersonDeactivatedOrDeletedEvent e) {
		_likeReadService.refreshSubscriptionsCount();
	}

	/**
	 * Persons in both the old and new role maps are checked, covering those who gained and those
	 * who lost a role. A person-independent context is used because no request user exists here.
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void onEntityMembershipChanged(EntityMembershipChangedEvent e) {
		ImmutableSetMultimap<? extends ItemId, PersonId> itemsAndPersons =
				ImmutableSetMultimap.<ItemId, PersonId> builder()
						.putAll(e.getEntityId(), e.getNewRoles().keySet())
						.putAll(e.getEntityId(), e.getOldRoles().keySet())
						.build();
		// Both role maps empty means nobody to check, so no lookups are made.
		if (!itemsAndPersons.isEmpty()) {
			removeUnallowedSubscriptions(itemsAndPersons, _authCtxProvider.getPersonIndependentAuthorizationContext());
		}
	}

	/**
	 * Loads the stored subscriptions for the given item and person pairs and sets UNSUBSCRIBED on
	 * each subscribed one the person may no longer LIKE_SUBSCRIBE; the predicate, with its item,
	 * person and permission lookups, is built only when there is something to check.
	 */
	@Override
	public void removeUnallowedSubscriptions(SetMultimap<? extends ItemId, PersonId> itemsAndPersons,
			BasePersonIndependentAuthorizationContext autCtx) {
		ImmutableCollection<SubscriptionModel> subscriptions =
				_likeReadService.getExplicitSubscriptions(itemsAndPersons).values();
		if (!subscriptions.isEmpty()) {
			new AllowedSubscriptionsPredicate(autCtx, subscriptions).removeUnallowedSubscriptions();
		}
	}

	/**
	 * For the item and its parents, collects each allowed subscriber and the items whose
	 * subscription should trigger mail for them. An unknown id or an empty chain gives an empty
	 * result; a null exclude set means nobody is excluded. getAllowedSubscribers also unsubscribes
	 * anyone who lost permission.
	 */
	@Override
	public ImmutableListMultimap<PersonId, Item<?>> getAllowedInheritedMailSubscribers(
			PersonIndependentAuthorizationContext authCtx, ItemId id, Set<PersonId> exclude) {
		List<Item<?>> itemAndParents;
		try {
			itemAndParents = _itemService.getItemAndParents(id);
		} catch (InvalidIDException e) {
			return ImmutableListMultimap.of();
		}
		if (CollectionUtil.isEmpty(itemAndParents)) {
			return ImmutableListMultimap.of();
		}
		ImmutableSet<ItemId> likeParam = FluentIterable.from(itemAndParents)
				.transform(Identifiables.<Item<?>, ItemId> toId())
				.toSet();
		Predicate<SubscriptionModel> filter;
		if (exclude != null) {
			filter = Predicates.compose(Predicates.not(Predicates.in(exclude)), SubscriptionModel.GET_SUBSCRIBER_ID);
		} else {
			filter = Predicates.alwaysTrue();
		}
		ImmutableList<SubscriptionModel> subscribers = getAllowedSubscribers(
				authCtx, likeParam, filter);
		ImmutableListMultimap<PersonId, SubscriptionModel> mappedByPerson = Multimaps.index(subscribers,
				SubscriptionModel.GET_SUBSCRIBER_ID);
		ImmutableListMultimap.Builder<PersonId, Item<?>> result = ImmutableListMultimap.builder();
		// Each person's subscriptions across the chain are turned into their mail items
		// separately.
		for (Entry<PersonId, Collection<SubscriptionModel>> personRow : mappedByPerson.asMap().entrySet()) {
			result.putAll(personRow.getKey(), isSubscribedWithMail(itemAndParents, personRow.getValue()));
		}
		return result.build();
	}

	/**
	 * Walks the items in list order and stops at the first subscription whose state blocks mail,
	 * keeping what was collected before it. Example: [doc, folder, space] with doc subscribed and
	 * folder blocking gives [doc]; space is never looked at. Each item may have only one
	 * subscription in the list, since Maps.uniqueIndex rejects duplicates.
	 */
	@Nonnull
	private static ImmutableList<Item<?>> isSubscribedWithMail(
			Iterable<? extends Item<?>> itemAndParents, Iterable<? extends SubscriptionModel> subscriptions) {
		ImmutableList.Builder<Item<?>> result = ImmutableList.builder();
		ImmutableMap<ItemId, ? extends SubscriptionModel> mappedSubscriptions = Maps.uniqueIndex(subscriptions,
				SubscriptionModel.GET_ITEM_ID);
		for (Item<?> item : itemAndParents) {
			SubscriptionModel subscription = mappedSubscriptions.get(item.getId());
			if (subscription != null) {
				if (subscription.getState().isBlockMail()) {
					// mail is blocked -> it should not be added for this person
					return result.build();
				}
				if (subscription.getState().isSubscribed()) {
					result.add(item);
				}
			}
		}
		return result.build();
	}

	/**
	 * Like isSubscribedWithMail but ignores blocking states: every item with a subscribed state is
	 * kept.
	 */
	@Nonnull
	private static ImmutableList<Item<?>> isSubscribed(
			Iterable<? extends Item<?>> itemAndParents, Iterable<? extends SubscriptionModel> subscriptions) {
		ImmutableList.Builder<Item<?>> result = ImmutableList.builder();
		ImmutableMap<ItemId, ? extends SubscriptionModel> mappedSubscriptions = Maps.uniqueIndex(subscriptions,
				SubscriptionModel.GET_ITEM_ID);
		for (Item<?> item : itemAndParents) {
			SubscriptionModel subscription = mappedSubscriptions.get(item.getId());
			if (subscription != null && subscription.getState().isSubscribed()) {
				result.add(item);
			}
		}
		return result.build();
	}

	/**
	 * Loads every subscriber of the ids, applies the caller's filter, then checks permissions
	 * batch by batch. Subscribed entries without permission are set UNSUBSCRIBED in the store and
	 * dropped; entries not in a subscribed state are always kept, so callers still see states such
	 * as a mail block.
	 */
	@Nonnull
	private ImmutableList<SubscriptionModel> getAllowedSubscribers(BasePersonIndependentAuthorizationContext authorizationContext,
			Set<? extends ItemId> itemIds,
			final Predicate<? super SubscriptionModel> filter) {
		List<SubscriptionModel> interestingSubscriptions = _likeReadService.getSubscribers(itemIds)
				.stream()
				.filter(filter)
				.collect(Collectors.toList());

		// check authorization in batches of 100 subscriptions
		return Lists.partition(interestingSubscriptions, 100).stream()
				.flatMap(subscriptionModels -> {
					// Each batch builds its own predicate, so item, person and permission lookups
					// never exceed one batch.
					AllowedSubscriptionsPredicate allowed = new AllowedSubscriptionsPredicate(authorizationContext, subscriptionModels);
					allowed.removeUnallowedSubscriptions();
					// Keeps a model if it is not subscribed, or if it is subscribed and allowed.
					return subscriptionModels.stream()
							.filter(Predicates.<SubscriptionModel> or(
									Predicates.not(SubscriptionModel.IS_SUBSCRIBED),
									allowed));

				})
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Snapshot of items, persons and allowed keys taken at construction for the given
	 * subscriptions; as a predicate it is true when the subscriber may LIKE_SUBSCRIBE the item.
	 */
	@ParametersAreNonnullByDefault
	private final class AllowedSubscriptionsPredicate extends NullIsFalsePredicate<SubscriptionModel> {
		private final ImmutableMap<ItemId, Item<? extends ItemId>> _items;
		private final ImmutableMap<PersonId, DBPerson> _persons;
		private final ImmutableSet<AuthorizationKey<Item<?>, Action>> _allowed;
		private final FluentIterable<SubscriptionModel> _subscriptions;

		private AllowedSubscriptionsPredicate(BasePersonIndependentAuthorizationContext authCtx,
				Iterable<SubscriptionModel> allSubscriptions) {
			// A lazy filtered view that is iterated several times below, so the source must be
			// iterable repeatedly with stable contents.
			_subscriptions = FluentIterable.from(allSubscriptions)
					.filter(SubscriptionModel.IS_SUBSCRIBED);
			// Items and persons are fetched in batch so building each key needs only map lookups.
			_items = _itemService.getByIds(_subscriptions.transform(SubscriptionModel.GET_ITEM_ID));
			_persons = _personService.getPersonsByIds(_subscriptions.transform(SubscriptionModel.GET_SUBSCRIBER_ID).toSet());
			ImmutableSet.Builder<AuthorizationKey<Item<?>, Action>> authKeyBuilder = ImmutableSet.builder();
			for (SubscriptionModel subscription : _subscriptions) {
				authKeyBuilder.add(likeSubscribeAuthorizationKey(subscription));
			}
			// The context answers with the subset of the requested keys that are allowed.
			_allowed = authCtx.may(authKeyBuilder.build());
		}

		/**
		 * Writes UNSUBSCRIBED for each subscribed model the predicate rejects; nothing is written
		 * if all pass.
		 */
		private void removeUnallowedSubscriptions() {
			ImmutableSetMultimap<ItemId, PersonId> notAllowed = Streams.stream(_subscriptions)
					.filter(Predicates.not(this))
					.collect(ImmutableSetMultimap.toImmutableSetMultimap(
							SubscriptionModel.GET_ITEM_ID,
							SubscriptionModel.GET_SUBSCRIBER_ID));
			if (!notAllowed.isEmpty()) {
				_likeWriteService.setSubscriptionStateAndType(notAllowed, SubscriptionState.UNSUBSCRIBED,
						SubscriptionType.DEFAULT, false);
			}
		}

		/**
		 * True only when the key rebuilt for the model is among the allowed keys.
		 */
		@Override
		protected boolean applySafe(SubscriptionModel input) {
			return _allowed.contains(likeSubscribeAuthorizationKey(input));
		}

		/**
		 * Used both to request permissions and to look them up, so the two sides build keys the
		 * same way.
		 */
		@Nonnull
		private AuthorizationKey<Item<?>, Action> likeSubscribeAuthorizationKey(SubscriptionModel subscription) {
			return new AuthorizationKey<Item<?>, Action>(
					_items.get(subscription.getItemId()),
					_persons.get(subscription.getSubscriberId()),
					StaticItemAction.LIKE_SUBSCRIBE);
		}
	}

	/**
	 * Only state exactly SUBSCRIBED counts here; other subscribed states such as
	 * SUBSCRIBED_WITHOUT_MAIL are left out. Ids with no such subscriber are absent from the
	 * multimap. Unallowed subscriptions are unsubscribed as a side effect.
	 */
	@Override
	public <T extends ItemId> ImmutableSetMultimap<T, PersonId> getAllowedDirectSubscribers(
			PersonIndependentAuthorizationContext authorizationContext,
			Set<T> itemIds) {

		ImmutableList<SubscriptionModel> subscribers = getAllowedSubscribers(
				authorizationContext, itemIds, Predicates.alwaysTrue());
		ImmutableListMultimap<ItemId, SubscriptionModel> byItem = FluentIterable.from(subscribers)
				.filter(Predicates.compose(Predicates.equalTo(SubscriptionState.SUBSCRIBED), SubscriptionModel.GET_STATE))
				.index(SubscriptionModel.GET_ITEM_ID);
		ImmutableSetMultimap.Builder<T, PersonId> result = ImmutableSetMultimap.builder();
		for (T itemId : itemIds) {
			result.putAll(itemId, FluentIterable
					.from(byItem.get(itemId))
					.transform(SubscriptionModel.GET_SUBSCRIBER_ID));
		}
		return result.build();
	}

	/**
	 * Passed straight to the read service with no permission check.
	 */
	@Override
	public int getDirectSubscribersCount(ItemId id) {
		return _likeReadService.getSubscribersCount(id);
	}

	/**
	 * True if the item or any parent has a subscribed state for the person; a null subscriber or
	 * an unknown item id gives false.
	 */
	@Override
	public boolean isSubscribed(ItemId itemId, PersonId subscriber) {
		if (subscriber == null) { // subscriber == null means no subscriber
			return false;
		}
		try {
			return isSubscribed(_itemService.getItemAndParents(itemId), subscriber);
		} catch (InvalidIDException e) {
			return false;
		}
	}

	/**
	 * Only ids that are GlobalId instances are queried; mail blocks are not taken into account.
	 */
	@Override
	public boolean isSubscribed(Iterable<? extends Item<?>> itemAndParents, PersonId subscriber) {
		ImmutableTable<ItemId, PersonId, SubscriptionModel> subscriptions = _likeReadService
				.getExplicitSubscriptions(
						ImmutableSetMultimap.<PersonId, ItemId> builder()
								.putAll(subscriber, FluentIterable
										.from(itemAndParents)
										.transform(Identifiables.toId())
										.filter(GlobalId.class))
								.build().inverse());
		return !isSubscribed(itemAndParents, subscriptions.values()).isEmpty();
	}

	/**
	 * Combines UTF-8 conversion, AES with the LIKE_UNSUBSCRIBE_LINK key and Base64 into one string
	 * codec; the key is fetched on each call and must be an AESSecretKey for the cast.
	 */
	@Nonnull
	private EncoderDecoder<String, String> createTokenEncoderDecoder() {
		AESSecretKey secret = (AESSecretKey) _secretService.getSecretKey(SecretKeyName.LIKE_UNSUBSCRIBE_LINK);
		// Use Utf8StringToByteArrayEncoder to make decoding independent from the platform's
		// default encoding
		return Utf8StringToByteArrayEncoder.INSTANCE
				.wrap(new AESRandomIvEncodeDecoder(secret))
				.wrap(Base64EncoderDecoder.INSTANCE);
	}

	/**
	 * The plaintext is the id's string form, a semicolon and the numeric person id; an id whose
	 * string holds a semicolon yields a token that unsubscribeByToken cannot parse.
	 */
	@Override
	public String generateUnsubscribeToken(ItemId id, PersonId subscriberId) {
		return createTokenEncoderDecoder().encode(id + ";" + subscriberId.getId());
	}

	/**
	 * Decodes the token, requires exactly two parts, parses the item id and person id, and sets
	 * SUBSCRIBED_WITHOUT_MAIL with the subscriber's own context. NumberFormatException is an
	 * IllegalArgumentException, so bad numbers return null too. If the permission filter drops the
	 * id, nothing is written but the subscriber id is still returned.
	 */
	@Override
	public PersonId unsubscribeByToken(String token) {
		try {
			String plainText = createTokenEncoderDecoder().decode(token);
			String[] parts = plainText.split(";");
			if (parts.length != 2) {
				return null;
			}
			@Nullable
			ItemId itemId = ItemId.parse(parts[0]);
			if (itemId == null) {
				return null;
			}
			PersonId subscriberId = new PersonId(Long.parseLong(parts[1]));
			setSubscriptionState(ImmutableSet.of(itemId), SubscriptionState.SUBSCRIBED_WITHOUT_MAIL,
					_authCtxProvider.getAuthorizationContextForUser(subscriberId));
			return subscriberId;
		} catch (IllegalArgumentException | IdParseException | JucoSecurityException e) {
			return null;
		}
	}

	/**
	 * Checks read permission, sorts all liker ids by their string form so pages stay stable, and
	 * slices from offset to offset plus limit. Example: offset 10 and limit 10 take sorted
	 * positions 10 to 19. Likers without a visible teaser are dropped, so a page can be shorter
	 * than limit while the count is still the full total.
	 */
	@Override
	public ListAndCountAndIndex<PersonTeaserModel> getAllLikers(ItemId id, final int offset, final int limit,
			AuthorizationCheckContextWithLocale authorizationContext) {
		authorizationContext.check(id, StaticItemAction.LIKE_SUBSCRIBE_READ);
		ImmutableList<PersonId> allIds = FluentIterable.from(_likeReadService.getAllLikerIds(id))
				.toSortedList(Ordering.usingToString());
		List<PersonId> ids = CollectionUtil.subList(allIds, offset, offset + limit);

		List<PersonTeaserModel> teasers = FluentIterable.from(ids)
				.transform(_profileTeaserService.getPersonTeasersByIds(ImmutableSet.copyOf(ids), authorizationContext)::get)
				.filter(Objects::nonNull)
				.toList();

		return new ListAndCountAndIndex<PersonTeaserModel>(allIds.size(), teasers, offset);
	}

	/**
	 * For each subscription whose item is attached to a workstream message, a copy for that
	 * message with the same subscriber and date is added; the derived entries come first, then the
	 * originals. The input is iterated more than once, so it must be iterable repeatedly.
	 */
	@Override
	public void subscribeAndOverwriteOldSubscriptions(Iterable<SubscriptionWithDate> subscriptions) {
		ImmutableSet<ItemId> items = FluentIterable.from(subscriptions)
				.transform(SubscriptionWithDate::getItemId)
				.toSet();
		final ImmutableMap<ItemId, WorkstreamMessageId> microblogEntrys = _workstreamDataService.getMicroblogEntryIdsByAttachments(items);

		FluentIterable<SubscriptionWithDate> allSubcriptions = FluentIterable.from(subscriptions)
				.transformAndConcat(s -> {
					WorkstreamMessageId m = microblogEntrys.get(s.getItemId());
					return m == null ? ImmutableList.of()
							: ImmutableList.of(new SubscriptionWithDate(s.getSubscriberId(), m, s.getSubscriptionDate()));
				}).append(subscriptions);
		_likeWriteService.subscribeAndOverwriteOldSubscriptions(allSubcriptions);
	}
}
