/*
 * Decides whether persons may perform actions on items, which of a set of authorities hold, and
 * which roles an action needs, by turning configured action expressions into verdicts. For each
 * request the item is expanded to its path of ancestors, and the config file's expression for that
 * path and action is fetched. A generic evaluation loop then rewrites every expression through an
 * EvalContext until a plan declares it final. Values the evaluations ask for, such as person
 * roles, are gathered by a CalculationContext and loaded in bulk at the start of the next round.
 * Results of expensive lookups live in a bounded cache and in per-operation load caches, both
 * emptied by invalidate.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.BaseAuthorizationKey;
import de.braretix.onx.authorization.business.ItemIdAndAction;
import de.braretix.onx.authorization.business.ItemPathHelper;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.authorization.business.TenantRole;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.boolexpr.AndExpr;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExprVisitor;
import de.braretix.onx.common.business.configfile.boolexpr.ConstExpr;
import de.braretix.onx.common.business.configfile.boolexpr.EvalContext;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.boolexpr.NotExpr;
import de.braretix.onx.common.business.configfile.boolexpr.OrExpr;
import de.braretix.onx.common.business.configfile.boolexpr.VarExpr;
import de.braretix.onx.common.business.configfile.parser.ConfFileNode;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.util.Maps2;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class PersonIndependentAuthorizationContextImpl implements PersonIndependentAuthorizationContext, ItemPathHelper,
        HasAuthorizationCache {
	private static final Logger LOG = LoggerFactory.getLogger(PersonIndependentAuthorizationContextImpl.class);
	private final ItemService _itemService;
	private final RolesService _rolesService;
	private final RightsService _rightsService;
	private final ConfigFileService _configFileService;
	private final PersonRoleService _personRoleService;

	/**
	 * Memoizes a single value in the shared bounded cache, identified by a method name plus its
	 * arguments; subclasses supply loadValue and callers use load.
	 */
	private abstract class AuthorizationCache<T> extends ContextCache<T> {

		AuthorizationCache(@Nonnull String method, @Nonnull Object... params) {
			super(_cache, method, params);
		}
	}

	/**
	 * Strategy handed to the generic eval loop: how to resolve variables for one key, and when
	 * that key's current expression counts as the answer.
	 */
	private interface EvaluationPlan<K, V> {
		@Nonnull
		EvalContext createEvalContext(@Nonnull CalculationContext calculationContext, @Nonnull K key);

		@Nonnull
		Optional<V> getFinalResult(@Nonnull ResolveState<K> state);
	}

	/**
	 * Shared store for every AuthorizationCache value (expressions, single authorities, the
	 * authority map); Guava evicts entries once more than 1000 are held, and evicted values are
	 * reloaded on demand.
	 */
	private final Cache<ContextCache<?>, Object> _cache = CacheBuilder.newBuilder().maximumSize(1000).build();
	/**
	 * Per-operation load caches keyed by LoadOperation.getCacheKey; unlike _cache this map has no
	 * size bound and is only emptied by invalidate.
	 */
	private final Map<Object, AuthorizationContextCache<?, ?>> _caches = Maps.newHashMap();

	@ParametersAreNonnullByDefault
	PersonIndependentAuthorizationContextImpl(ItemService itemService, RolesService rolesService,
	                                          RightsService rightsService, ConfigFileService configFileService,
	                                          PersonRoleService personRoleService) {
		_itemService = itemService;
		_rolesService = rolesService;
		_rightsService = rightsService;
		_configFileService = configFileService;
		_personRoleService = personRoleService;
	}

	/**
	 * Returns the cache already registered under the operation's cache key, or registers a new
	 * one; two operations with equal cache keys therefore share one cache, and the loader of the
	 * first one registered is the one kept.
	 */
	@Override
	public <K, V> AuthorizationContextCache<K, V> getCache(LoadOperation<K, V> operation) {
		@SuppressWarnings("unchecked")
		AuthorizationContextCache<K, V> existingCache = (AuthorizationContextCache<K, V>) this._caches.get(operation
				.getCacheKey());
		if (existingCache != null) {
			return existingCache;
		}
		AuthorizationContextCache<K, V> newCache = new AuthorizationContextCache<K, V>(operation);
		this._caches.put(operation.getCacheKey(), newCache);
		return newCache;
	}

	@Override
	public <T extends ItemId> ImmutableMap<T, Item<? extends T>> getItemsByIds(Iterable<? extends T> itemIds) {
		// An empty request returns at once without touching the cache or the item service.
		if (Iterables.isEmpty(itemIds)) {
			return ImmutableMap.of();
		}
		// Items are loaded through a shared per-operation cache around ItemService.getByIds;
		// onlyPresentValues drops ids for which no item was found, so callers must expect fewer
		// entries than ids.
		return Maps2.onlyPresentValues(getCache(LoadOperation.optional(_itemService::getByIds)).load(itemIds));
	}


	/**
	 * Builds one key for every combination of item, person and action, e.g. 2 items, 3 persons and
	 * 1 action give 6 keys, and returns the subset that is allowed.
	 */
	@Override
	public <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(
			final Iterable<? extends I> items, final Iterable<DBPerson> persons,
			final Iterable<? extends A> actions, final ImmutableSet<? extends Role> defaultRolesForNullUsers) {
		ImmutableSet.Builder<AuthorizationKey<I, A>> set = ImmutableSet.builder();
		for (final I item : items) {
			for (final DBPerson person : persons) {
				for (final A action : actions) {
					set.add(new AuthorizationKey<>(item, person, defaultRolesForNullUsers, action));
				}
			}
		}
		return may(set.build());
	}

	@Override
	public <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(
			Set<AuthorizationKey<I, A>> authorizationKeys) {
		// Paths for all keys are loaded in one batch before any expression is built, since both
		// the expression lookup and the later evaluation need them.
		final ImmutableListMultimap<ItemId, Item<?>> itemPaths = getItemPathsForAuthorizationKeys(authorizationKeys);

		final LinkedList<ResolveState<AuthorizationKey<I, A>>> boolExpressions = Lists.newLinkedList();

		for (final AuthorizationKey<I, A> authoriztionKey : authorizationKeys) {
			final ItemId itemId = Identifiables.getIdFromNullable(authoriztionKey.getItem());
			final ImmutableList<Item<?>> itemPath = itemPaths.get(itemId);
			// The key's additional value is its action; the expression is cached per item id and
			// action, so the path only matters on the first lookup for that pair.
			final BoolExpr bexpr = getExpressionCached(itemId, itemPath, authoriztionKey
					.getAdditional());
			boolExpressions.add(new ResolveState<>(authoriztionKey, bexpr));
		}

		return eval(itemPaths, boolExpressions);
	}

	@Nonnull
	private <K extends BaseAuthorizationKey<?, ?>> ImmutableSet<K> eval(final ImmutableListMultimap<ItemId, Item<?>> itemPaths,
			final LinkedList<ResolveState<K>> boolExpressions) {
		// Each key's variables are resolved by a RightContext over that key's item path; a key is
		// final only once its expression has been reduced to a constant.
		final ImmutableMap<K, Boolean> result = eval(new EvaluationPlan<K, Boolean>() {
			@Override
			public EvalContext createEvalContext(CalculationContext calculationContext, K key) {
				final ImmutableList<Item<?>> itemPath = itemPaths.get(Identifiables.getIdFromNullable(key
						.getItem()));
				return new RightContext(calculationContext, key, itemPath);
			}

			@Override
			public Optional<Boolean> getFinalResult(ResolveState<K> state) {
				BoolExpr expr = state.getExpr();
				if (expr instanceof ConstExpr) {
					return Optional.of(((ConstExpr) expr).isValue());
				}
				return Optional.absent();
			}
		}, boolExpressions);

		// Only keys whose constant was TRUE are returned; denied keys are dropped rather than
		// reported.
		return ImmutableSet.copyOf(Maps.filterValues(result, Predicates.equalTo(Boolean.TRUE)).keySet());

	}

	/**
	 * Mutable progress of one key through the eval loop: the expression as rewritten so far and
	 * how many times it has been rewritten.
	 */
	private static final class ResolveState<K> {
		private BoolExpr _expr;
		private final K _key;
		private int _count = 0;

		ResolveState(@Nonnull K key, @Nonnull BoolExpr expr) {
			_key = key;
			_expr = expr;
		}

		@Nonnull
		public K getKey() {
			return _key;
		}

		@Nonnull
		public BoolExpr getExpr() {
			return _expr;
		}

		/**
		 * Replaces the expression and returns the updated rewrite count, which loopDetection
		 * compares against its limit.
		 */
		public int setExprAndDetectLoop(@Nonnull BoolExpr expr) {
			_expr = expr;
			return ++_count;
		}

		@Override
		public String toString() {
			return "(" + _key + ":" + _expr + ")";
		}
	}

	/**
	 * Runs rounds until every state has a final result. Each round first lets the calculation
	 * context load the values requested in the previous round, then re-evaluates every open state.
	 * A state leaves the iterable only when the plan yields a result, so the iterable must support
	 * removal through its iterator.
	 */
	@Nonnull
	private <K, V> ImmutableMap<K, V> eval(EvaluationPlan<K, V> evaluationPlan,
			Iterable<ResolveState<K>> boolExpressions) {
		final CalculationContext calculationContext = new CalculationContext(this);
		final ImmutableMap.Builder<K, V> resultMap = ImmutableMap.builder();
		while (!Iterables.isEmpty(boolExpressions)) {
			calculationContext.loadMissingValues();
			for (final Iterator<ResolveState<K>> it = boolExpressions.iterator(); it
					.hasNext(); ) {
				final ResolveState<K> resolveState = it.next();
				K authorizationKey = resolveState.getKey();
				try {
					EvalContext evalContext = evaluationPlan.createEvalContext(calculationContext,
							authorizationKey);
					final BoolExpr evalResult = resolveState.getExpr().eval(evalContext);
					loopDetection(resolveState, evalResult);
					Optional<V> result = evaluationPlan.getFinalResult(resolveState);
					if (result.isPresent()) {
						// forgetKeys and addKeys tell the calculation context whether the values
						// this evaluation asked for are still needed; only states that stay open
						// keep their requests for the next loadMissingValues.
						calculationContext.forgetKeys();
						it.remove();
						resultMap.put(authorizationKey, result.get());
					} else {
						calculationContext.addKeys();
					}
				} catch (EvalException e) {
					// One failing expression aborts the whole batch, and results already computed
					// for other keys are discarded.
					throw new ServiceException(e);
				}
			}
		}
		return resultMap.build();
	}

	/**
	 * After the 101st rewrite of the same state the expression is treated as stuck: every Right
	 * variable is replaced by FALSE while Role variables are kept, so later rounds can still
	 * settle it through roles alone.
	 */
	private void loopDetection(ResolveState<?> resolveState, final BoolExpr evalResult) {
		int evalLevelCounts = resolveState.setExprAndDetectLoop(evalResult);
		if (evalLevelCounts > 100) {
			LOG.warn("possible loop detected while resolving {} for {}", evalResult, resolveState.getKey
					());
			// we have a loop somewhere
			// so set all rights to false and keep the roles
			final ImmutableMap<String, AuthorityCreator> allAuthorities = getAllAuthoritiesCached();
			// Unlike getAuthorityCached, this resolves the variable name directly against the full
			// authority map; an authority that is neither Right nor Role is rejected.
			BoolExpr noRights = evalResult.eval(varExpr -> {
				Authority authority = AuthorityUtil
						.valueOf(allAuthorities, varExpr.getVarName());
				if (authority instanceof Right) {
					return BoolExpr.FALSE;
				}
				if (authority instanceof Role) {
					return varExpr;
				}
				throw new UnsupportedOperationException("Don't know how to handle: "
						+ authority.getClass());
			});
			// The substituted expression is stored through the same method, so it also increments
			// the counter.
			resolveState.setExprAndDetectLoop(noRights);
		}
	}

	/**
	 * Extracts each key's item and wraps it, so its path is computed from the item itself rather
	 * than reloaded by id.
	 */
	@Nonnull
	private ImmutableListMultimap<ItemId, Item<?>> getItemPathsForAuthorizationKeys(
			final Iterable<? extends BaseAuthorizationKey<?, ?>> authoriztionKeys) {
		return getItemPaths(Iterables.transform(authoriztionKeys,
				Functions.compose(ItemOrItemIdContainer.FROM_ITEM, BaseAuthorizationKey.GET_ITEM)));
	}

	@Override
	public ImmutableListMultimap<ItemId, Item<?>> getItemPathForIds(Iterable<? extends ItemId> ids) {
		return getItemPaths(Iterables.transform(ids, ItemOrItemIdContainer.FROM_ID));
	}

	/**
	 * Loads, level by level, every ancestor of the given items and ids, and returns for each item
	 * involved the list of that item followed by its ancestors up to the root.
	 */
	@Nonnull
	private ImmutableListMultimap<ItemOrItemIdContainer, Item<?>> loadItemPathOperation(
			Set<ItemOrItemIdContainer> keys) {
		final HashSet<ItemId> idsOnly = Sets.newHashSet();
		// Seeding with null marks a missing parent id as already handled, so the root's null
		// parent is never requested from the item service.
		final HashSet<ItemId> loadedOrNotFound = Sets.newHashSet((ItemId) null);
		final HashMap<ItemId, Item<?>> itemsAndParents = Maps.newHashMap();
		final ItemOrItemIdContainer.Visitor<ItemId> collector = new ItemOrItemIdContainer.Visitor<ItemId>() {
			@Override
			public ItemId visit(Item<?> item) {
				itemsAndParents.put(item.getId(), item);
				loadedOrNotFound.add(item.getId());
				return item.getId();
			}

			@Override
			public ItemId visit(ItemId id) {
				idsOnly.add(id);
				return id;
			}
		};
		for (ItemOrItemIdContainer itemOrId : keys) {
			if (itemOrId != null) {
				itemOrId.accept(collector);
			}
		}
		// The first ids to fetch are the parents of items handed in directly plus every bare id,
		// minus anything already known.
		Set<ItemId> missing = Sets.newHashSet(Iterables.transform(itemsAndParents.values(), Item.GET_PARENT_ID));
		missing.addAll(idsOnly);
		missing.removeAll(loadedOrNotFound);
		// Each pass fetches one more level of ancestors in a single call; requested ids count as
		// handled even when nothing was found, so the loop stops once no new parent id appears.
		while (!missing.isEmpty()) {
			itemsAndParents.putAll(getItemsByIds(missing));
			loadedOrNotFound.addAll(missing);
			missing = Sets.newHashSet(Iterables.transform(itemsAndParents.values(), Item.GET_PARENT_ID));
			missing.removeAll(loadedOrNotFound);
		}
		final ImmutableListMultimap.Builder<ItemOrItemIdContainer, Item<?>> result = new ImmutableListMultimap.Builder<>();
		// Every loaded item, each ancestor included, becomes a key of its own; with C under B
		// under A the result holds C→[C, B, A], B→[B, A] and A→[A], nearest ancestor first.
		for (Item<?> item : itemsAndParents.values()) {
			for (Item<?> currentParentItem = item; currentParentItem != null; currentParentItem = itemsAndParents
			.get(currentParentItem.getParentId())) {
				result.put(new ItemOrItemIdContainer.ItemContainer(item), currentParentItem);
			}
		}
		return result.build();
	}

	@Nonnull
	private ImmutableListMultimap<ItemId, Item<?>> getItemPaths(
			final Iterable<? extends ItemOrItemIdContainer> itemsOrIds) {
		// No keys means no cache lookup and an empty multimap.
		if (Iterables.isEmpty(itemsOrIds)) {
			return ImmutableListMultimap.of();
		}
		Map<ItemOrItemIdContainer, ImmutableList<Item<?>>> fromCache = this.<ItemOrItemIdContainer, ImmutableList<Item<?>>>getCache(
				keys -> {
                    final ImmutableListMultimap<ItemOrItemIdContainer, Item<?>> multimap = loadItemPathOperation(keys);
                    return Maps.asMap(keys, multimap::get);
                }).load(itemsOrIds);
		ImmutableListMultimap.Builder<ItemId, Item<?>> result = ImmutableListMultimap.builder();
		// The result is re-keyed by item id; null keys are skipped.
		fromCache.forEach((k, v) -> {
			if (k != null) {
				result.putAll(k.getId(), v);
			}
		});

		return result.build();
	}

	/**
	 * Fetches the config file's expression for the path and action and simplifies it; the cache
	 * key is only the item id and action, so a different path passed later for the same pair
	 * returns the first expression.
	 */
	@Nonnull
	private BoolExpr getExpressionCached(@Nullable final ItemId itemIdAsCacheKey,
			final ImmutableList<Item<?>> itemPath, Action action) {
		return new AuthorizationCache<BoolExpr>("getExpressionCached", itemIdAsCacheKey, action) {
			@Override
			protected BoolExpr loadValue() {
				return _configFileService.getConfigFile().getAction(buildPath(itemPath, action)).simplify();
			}
		}.load();
	}

	@Nonnull
	private Path buildPath(final ImmutableList<Item<?>> itemPath, Action action) {
		Path.Builder path = Path.builder();
		// Paths are stored item first, so they are reversed to add the root first; [C, B, A] is
		// added as A, B, C before the action.
		for (Item<?> i : itemPath.reverse()) {
			path.add(i);
		}
		return path.buildWithAction(action);
	}

	/**
	 * Resolves variables for one key: rights are checked along the key's item path, roles against
	 * the key's person, and any other authority evaluates to FALSE. Unknown variable names raise
	 * EvalException from getAuthorityCached.
	 */
	@ParametersAreNonnullByDefault
	private final class RightContext implements EvalContext {
		private final ImmutableList<Item<?>> _items;
		private final ComponentType _defaultChildModuleType;
		private final CalculationContext _calculationContext;
		private final BaseAuthorizationKey<?, ?> _key;

		private RightContext(CalculationContext calculationContext, BaseAuthorizationKey<?, ?> key,
				ImmutableList<Item<?>> items) {
			_calculationContext = calculationContext;
			_key = key;
			_items = items;
			_defaultChildModuleType = key.getComponentType();
		}

		@Override
		public BoolExpr eval(VarExpr varExpr) throws EvalException {
			Authority authority = getAuthorityCached(varExpr.getVarName());
			if (authority instanceof Right) {
				return hasRight(varExpr, (Right) authority);
			}
			if (authority instanceof Role) {
				return hasRole(varExpr, (Role) authority);
			} else {
				return BoolExpr.FALSE;
			}
		}

		@Nonnull
		private BoolExpr hasRole(VarExpr varExpr, final Role role) {
			final DBPerson person = this._key.getPerson();
			// A missing or deleted person is treated like an anonymous user and judged only by the
			// key's default roles.
			if (person == null || person.isDeleted()) {
				return hasRole(varExpr, role, this._key.getDefaultRolesForNullUsers());
			}
			// The person's roles are obtained through the calculation context with loadRoles as
			// its bulk loader, and the callback turns them into an expression.
			return this._calculationContext.get(role, person.getId(), this::loadRoles,
					roles -> hasRole(varExpr, role, roles));
		}

		@Nonnull
		private Map<PersonId, ImmutableSet<PersonRole>> loadRoles(final Set<PersonId> personIds) {
			final ImmutableSetMultimap<PersonId, PersonRole> personRoles = _personRoleService
					.getPersonRoles(personIds);
			// One service call covers all requested persons; the view maps every requested id, and
			// a person with no roles gets an empty set rather than no entry.
			return Maps.asMap(personIds, personRoles::get);
		}

		@Nonnull
		private BoolExpr hasRole(VarExpr varExpr, Role role, Set<? extends Role> userRoles) {
			// Holding the role directly is enough; otherwise only static roles can still be
			// derived from the items.
			if (userRoles.contains(role)) {
				return BoolExpr.TRUE;
			}

			if (role instanceof StaticRole) {
				return hasStaticRole(varExpr, (StaticRole) role);
			} else {
				return BoolExpr.FALSE;
			}
		}

		@Nonnull
		private BoolExpr hasStaticRole(VarExpr varExpr, StaticRole role) {
			// Without a path the static role is evaluated once with a null item.
			if (this._items.isEmpty()) {
				return _rolesService
						.boolExpr(this._calculationContext, null, this._key.getPerson(), role);
			}
			// Each item on the path may grant the role; the first TRUE ends the search, otherwise
			// the partial expressions are ORed at the variable's source position.
			final ImmutableSet.Builder<BoolExpr> or = ImmutableSet.builder();
			for (final Item<?> item : this._items) {
				final BoolExpr expr = PersonIndependentAuthorizationContextImpl.this._rolesService
						.boolExpr(this._calculationContext, item, this._key.getPerson(), role);
				if (BoolExpr.TRUE.equals(expr)) {
					return expr;
				}
				or.add(expr);
			}
			return BoolExpr.or(varExpr.getPos(), or.build());

		}

		@Nonnull
		private BoolExpr hasRight(VarExpr varExpr, final Right right) {
			return PersonIndependentAuthorizationContextImpl.this.hasRight(this._calculationContext,
					this._items, varExpr, right, this._defaultChildModuleType);
		}

	}

	/**
	 * Checks the right on the item and then on each ancestor, passing to each the module type of
	 * the item below it; for path [C, B, A], C is checked with the given type, B with C's module
	 * type and A with B's. The first TRUE short-circuits; otherwise the partial results are ORed.
	 */
	@Nonnull
	private BoolExpr hasRight(final CalculationContext calculationContext,
			final ImmutableList<Item<?>> items, VarExpr varExpr, final Right right,
			final ComponentType defaultChildModuleType) {
		ComponentType childModuleType = defaultChildModuleType;
		final ImmutableSet.Builder<BoolExpr> or = ImmutableSet.builder();
		for (final Item<?> i : items) {
			final BoolExpr expr = this._rightsService.hasRight(calculationContext, i, childModuleType,
					right, this);
			if (BoolExpr.TRUE.equals(expr)) {
				return expr;
			}
			or.add(expr);
			childModuleType = i.getModuleType();
		}
		return BoolExpr.or(varExpr.getPos(), or.build());
	}

	@Override
	public <A extends Authority> ImmutableSet<A> hasAuthorities(final Item<?> item,
			DBPerson person, final ImmutableSet<? extends Role> defaultRolesForNullUser,
			Set<A> authorities) {
		// Each authority becomes its own key whose starting expression is just that authority's
		// variable, so evaluation answers directly whether the authority holds.
		final LinkedList<ResolveState<BaseAuthorizationKey<?, A>>> boolExpressions = Lists
				.newLinkedList();
		Set<BaseAuthorizationKey<?, A>> keys = Sets.newHashSet();
		for (A authority : authorities) {
			BaseAuthorizationKey<?, A> key = new BaseAuthorizationKey<>(item, person, defaultRolesForNullUser, authority);
			keys.add(key);
			boolExpressions.add(new ResolveState<>(key, BoolExpr.var(authority)));
		}

		final ImmutableListMultimap<ItemId, Item<?>> itemPaths = this
				.getItemPathsForAuthorizationKeys(keys);

		// Keys that evaluate to TRUE are mapped back to their authority.
		return ImmutableSet.copyOf(Iterables.transform(eval(itemPaths, boolExpressions), new Function<BaseAuthorizationKey<?, A>, A>() {

			@Override
			public A apply(
					BaseAuthorizationKey<?, A> input) {
				return input != null ? input.getAdditional() : null;
			}
		}));
	}

	/**
	 * Looks up the authority for a variable name, cached per name; an unknown name surfaces as
	 * EvalException, which eval wraps in ServiceException.
	 */
	@Nonnull
	private Authority getAuthorityCached(final NameAndParam variableName) throws EvalException {
		return new AuthorizationCache<Authority>("getAuthorityCached", variableName) {
			@Override
			protected Authority loadValue() {
				try {
					return AuthorityUtil.valueOf(getAllAuthoritiesCached(), variableName);
				} catch (IllegalArgumentException e) {
					throw new EvalException(e);
				}
			}
		}.load();
	}

	/**
	 * Combines the config file's person roles, indexed by name, with the static authorities; Guava
	 * rejects duplicate names, so a config role sharing a name with another role or with a static
	 * authority makes the load throw IllegalArgumentException.
	 */
	@Nonnull
	private ImmutableMap<String, AuthorityCreator> getAllAuthoritiesCached() {
		return new AuthorizationCache<ImmutableMap<String, AuthorityCreator>>("getAllAuthoritiesCached") {
			@Override
			protected ImmutableMap<String, AuthorityCreator> loadValue() {
				final ImmutableMap.Builder<String, AuthorityCreator> result = ImmutableMap.builder();
				result.putAll(Maps.uniqueIndex(_configFileService.getConfigFile().getAllPersonRoles(),
						Role.TO_NAME));
				result.putAll(ConfFileNode.STATIC_ALL_AUTHORITIES);
				return result.build();
			}
		}.load();
	}

	/**
	 * Collects from a partially evaluated expression the roles, any one of which allows the
	 * action. OR takes the union of its branches, a TRUE constant means everyone and FALSE no one;
	 * AND and NOT contribute nothing and are not descended into.
	 */
	private static final class NeededRolesForActionVisitor implements
	BoolExprVisitor<ImmutableSet<Role>> {
		/**
		 * Count of Right variables still in the expression; above zero the result is not final
		 * yet.
		 */
		private int _unresolved = 0;
		/**
		 * Holds the message for AND or NOT used under a read action; a later violation overwrites
		 * an earlier one.
		 */
		private String _illegal = null;
		private final ImmutableMap<String, AuthorityCreator> _allAuthorities;
		private final Action _action;

		private NeededRolesForActionVisitor(@Nonnull ImmutableMap<String, AuthorityCreator> allAuthorities,
				@Nonnull Action action) {
			_allAuthorities = allAuthorities;
			_action = action;
		}

		@Override
		public ImmutableSet<Role> visit(AndExpr expr) {
			if (_action.isReadAction()) {
				this._illegal = "it is not allowed to use AND for Action " + this._action;
			}
			return ImmutableSet.of();
		}

		@Override
		public ImmutableSet<Role> visit(NotExpr expr) {
			if (_action.isReadAction()) {
				this._illegal = "it is not allowed to use NOT for Action " + this._action;
			}
			return ImmutableSet.of();
		}

		@Override
		public ImmutableSet<Role> visit(OrExpr expr) {
			final ImmutableSet.Builder<Role> result = ImmutableSet.builder();
			for (BoolExpr v : expr.getExprs()) {
				result.addAll(v.accept(this));
			}
			return result.build();
		}

		@Override
		public ImmutableSet<Role> visit(ConstExpr expr) {
			return expr.isValue() ? ImmutableSet.<Role> of(StaticPredefinedRole.ALL) : ImmutableSet.<Role> of();
		}

		@Override
		public ImmutableSet<Role> visit(VarExpr expr) {
			final Authority result = AuthorityUtil.valueOf(_allAuthorities, expr.getVarName());
			if (result instanceof Right) {
				this._unresolved++;
				return ImmutableSet.<Role> of();
			}
			if (result instanceof Role) {
				return ImmutableSet.of((Role) result);
			}
			// An authority that is neither Right nor Role is rejected.
			throw new UnsupportedOperationException("Don't know how to handle: " + result.getClass());
		}
	}

	/**
	 * Computes the needed roles per item and action pair, groups the pairs by item id, then
	 * flattens each group into an action-to-roles multimap; pairs (X, read)→{R1} and (X,
	 * write)→{R2} become X→{read=R1, write=R2}.
	 */
	@Override
	public ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> neededRolesForActions(
			final SetMultimap<? extends ItemId, ? extends Action> itemsAndActions) {
		final ImmutableMap<ItemIdAndAction, ImmutableSet<Role>> resultMap = neededRolesForActionsBulked(itemsAndActions);
		ImmutableMap<ItemId, Collection<ItemIdAndAction>> sortedByItemId = resultMap.keySet().stream().collect(ImmutableSetMultimap.toImmutableSetMultimap(ItemIdAndAction::getItemId, Functions.<ItemIdAndAction> identity())).asMap();
		return sortedByItemId.entrySet().stream().map(
				e -> new AbstractMap.SimpleImmutableEntry<>(e.getKey(), e.getValue().stream().collect(ImmutableSetMultimap.flatteningToImmutableSetMultimap(ItemIdAndAction::getAction, i -> resultMap.get(i).stream())))
		).collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, Map.Entry::getValue));
	}

	/**
	 * Shared bulk evaluation for role queries: paths for all item ids load in one batch, each item
	 * and action pair gets its cached expression, and the caller's function decides when a pair's
	 * expression is final.
	 */
	@Nonnull
	private <T> ImmutableMap<ItemIdAndAction, T> evalForActionsBulked(
			final SetMultimap<? extends ItemId, ? extends Action> itemsAndActions, final Function<ResolveState<ItemIdAndAction>, Optional<T>> getFinalResultFunction) {

		final ImmutableListMultimap<ItemId, Item<?>> itemPath = getItemPaths(FluentIterable.from(
				itemsAndActions.keySet()).transform(ItemOrItemIdContainer.FROM_ID));
		final ImmutableMap<String, AuthorityCreator> allAuthorities = getAllAuthoritiesCached();
		final List<ResolveState<ItemIdAndAction>> unresolvedExpressions = Lists.newLinkedList();
		for (Map.Entry<? extends ItemId, ? extends Action> ia : itemsAndActions.entries()) {
			ItemId itemId = ia.getKey();
			Action action = ia.getValue();
			BoolExpr expr = getExpressionCached(itemId, itemPath.get(itemId), action);
			unresolvedExpressions.add(new ResolveState<>(new ItemIdAndAction(itemId, action), expr));
		}
		return eval(new EvaluationPlan<ItemIdAndAction, T>() {

			@Override
			public EvalContext createEvalContext(final CalculationContext calculationContext,
					final ItemIdAndAction key) {
				return new EvalContext() {
					@Override
					public BoolExpr eval(VarExpr varExpr) throws EvalException {
						Authority result = AuthorityUtil.valueOf(allAuthorities, varExpr.getVarName());
						// Rights are resolved against the item's path using the action's component
						// type, while Role variables are returned unchanged, so expressions shrink
						// to formulas over roles only.
						if (result instanceof Right) {
							return hasRight(calculationContext, itemPath.get(key.getItemId()), varExpr,
									(Right) result, key.getAction().getComponentType());
						}
						// role
						if (result instanceof Role) {
							return varExpr;
						}
						throw new UnsupportedOperationException("Don't know how to handle: "
								+ result.getClass());
					}
				};
			}

			@Override
			public Optional<T> getFinalResult(ResolveState<ItemIdAndAction> state) {
				return getFinalResultFunction.apply(state);
			}
		}, unresolvedExpressions);
	}

	@Nonnull
	private ImmutableMap<ItemIdAndAction, ImmutableSet<Role>> neededRolesForActionsBulked(
			final SetMultimap<? extends ItemId, ? extends Action> itemsAndActions) {
		final ImmutableMap<String, AuthorityCreator> allAuthorities = getAllAuthoritiesCached();
		return evalForActionsBulked(itemsAndActions, new NullPermeableFunction<ResolveState<ItemIdAndAction>, Optional<ImmutableSet<Role>>>() {
			@Override
			protected Optional<ImmutableSet<Role>> applySafe(ResolveState<ItemIdAndAction> state) {
				Action action = state.getKey().getAction();
				ItemId itemId = state.getKey().getItemId();
				NeededRolesForActionVisitor visitor = new NeededRolesForActionVisitor(allAuthorities, action);
				ImmutableSet<Role> roles = state.getExpr().accept(visitor);
				if (roles.contains(StaticPredefinedRole.ALL)) {
					return Optional.<ImmutableSet<Role>> of(ImmutableSet.<Role> of(StaticPredefinedRole.ALL));
				}
				if (visitor._unresolved > 0) {
					return Optional.absent();
				}
				if (roles.contains(StaticPredefinedRole.LOGGED_IN)) {
					// For an entity, logged-in access is narrowed to the members of its tenant
					// plus SUPERADMIN; an entity that cannot be loaded yields no roles.
					if (itemId instanceof EntityId) {
						// The item is fetched through the cached getItemsByIds and is assumed to
						// be an EntityItem whenever the id is an EntityId.
						final EntityItem item = (EntityItem) getItemsByIds(Set.of(itemId))
						.get(itemId);
						if (item == null) {
							return Optional.<ImmutableSet<Role>> of(ImmutableSet.<Role> of());
						}
						TenantRole tenantMembers = TenantRole.of(item.getEntity().getTenantId());
						return Optional.<ImmutableSet<Role>> of(ImmutableSet.<Role> of(tenantMembers, PersonRole.valueOf("SUPERADMIN")));
					} else {
						return Optional.<ImmutableSet<Role>> of(ImmutableSet.<Role> of(StaticPredefinedRole.LOGGED_IN));
					}
				}
				if (visitor._illegal != null) {
					throw new IllegalArgumentException(visitor._illegal);
				}
				return Optional.of(roles);
			}
		});
	}

	/**
	 * Tells whether a variable names a Right; unknown names propagate EvalException.
	 */
	private boolean containsRight(VarExpr varExpr) {
		return getAuthorityCached(varExpr.getVarName()) instanceof Right;
	}

	/**
	 * A pair stays open while its expression still holds a Right variable; once none is left, the
	 * remaining role expression itself is the result.
	 */
	@Nonnull
	private Optional<BoolExpr> checkStateContainsNoRights(ResolveState<ItemIdAndAction> state) {
		BoolExpr expr = state.getExpr();
		return expr.test(this::containsRight) ? Optional.absent() : Optional.of(expr);
	}

	/**
	 * Returns, per item and action pair, the expression left once all rights are resolved, so it
	 * mentions roles only.
	 */
	@Override
	public ImmutableMap<ItemIdAndAction, BoolExpr> neededExpressionsForActionsBulked(
			SetMultimap<? extends ItemId, ? extends Action> itemsAndActions) {
		return evalForActionsBulked(itemsAndActions, this::checkStateContainsNoRights);
	}

	@Override
	public ImmutableSetMultimap<Boolean, PersonId> groupByAllowed(final ItemId itemId, final Action action,
			Iterable<PersonId> personIds) {
		// Persons are looked up through their profiles, which are loaded together with the item in
		// a single call.
		Iterable<ProfileId> profileIds = Iterables.transform(personIds, PersonId.AS_PROFILE_ID);
		ImmutableMap<ItemId, ? extends Item<?>> items = getItemsByIds(ImmutableSet.<ItemId> builder()
				.add(itemId).addAll(profileIds).build());
		final Item<?> item = items.get(itemId);
		// Ids with no loaded profile become null in forMap and are removed by the ProfileItem
		// filter.
		List<DBPerson> persons = Lists.newLinkedList(Iterables.transform(
				Iterables.filter(Iterables.transform(profileIds, Functions.forMap(items, null)), ProfileItem.class),
				ProfileItem.GET_PERSON_FUNCTION));
		// null stands for any person without a profile, evaluated with no default roles; a
		// LinkedList is used because immutable lists reject null.
		persons.add(null);
		final ImmutableSet<AuthorizationKey<Item<?>, Action>> result = may(Collections.singleton(item), persons,
				ImmutableSet.of(action), ItemPathHelper.NO_ROLES);
		// Each person id is classified by whether the key for its person, or for null when no
		// profile exists, was in the allowed set; the multimap maps true and false to the matching
		// ids.
		return Streams.stream(personIds).collect(ImmutableSetMultimap.toImmutableSetMultimap(input -> {
            final DBPerson person;
            if (input == null) {
                person = null;
            } else {
                final Item<?> profile = items.get(input.asProfileId());
                if (profile instanceof ProfileItem) {
                    person = ((ProfileItem) profile).getPerson();
                } else {
                    person = null;
                }
            }
            return result
            .contains(new AuthorizationKey<Item<?>, Action>(item, person, ItemPathHelper.NO_ROLES, action));
        }, Functions.<PersonId> identity()));
	}

	/**
	 * Evaluates one key through the batch path and reports whether it was allowed.
	 */
	private boolean may(Item<?> item, Action action, @Nullable DBPerson person,
			final ImmutableSet<? extends Role> defaultRolesForNullUsers) {
		AuthorizationKey<Item<?>, Action> key = new AuthorizationKey<>(item, person, defaultRolesForNullUsers, action);
		return may(ImmutableSet.of(key)).contains(key);
	}

	/**
	 * Judges an anonymous user holding only the given roles.
	 */
	@Override
	public boolean may(Item<?> item, Action action, final ImmutableSet<? extends Role> roles) {
		return may(item, action, null, roles);
	}

	@Override
	public boolean may(Item<?> item, Action action, DBPerson person) {
		return may(item, action, person, NO_ROLES);
	}

	/**
	 * The path comes from loading the id and its ancestors; an id without an item gets an empty
	 * path.
	 */
	@Override
	public BoolExpr createExpression(final ItemId itemId, Action action) throws InvalidIDException {
		final ImmutableList<Item<?>> path = getItemPaths(ImmutableSet
				.of(new ItemOrItemIdContainer.ItemIdContainer(itemId))).get(itemId);
		return getExpressionCached(itemId, path, action);
	}

	@Override
	public BoolExpr createExpression(final Item<?> item, Action action) {
		// The given item is used as is; only its ancestors are loaded.
		final ImmutableList<Item<?>> path = getItemPaths(ImmutableSet
				.of(new ItemOrItemIdContainer.ItemContainer(item))).get(item.getId());
		return getExpressionCached(item.getId(), path, action);
	}


	@Override
	public void invalidate() {
		// Clears both caches, so expressions, authorities, items and paths are reloaded on next
		// use.
		this._cache.invalidateAll();
		this._caches.clear();
	}

}
