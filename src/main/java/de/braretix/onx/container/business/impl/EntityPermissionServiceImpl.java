/*
 * Turns the person-independent authorization expressions of entities into per-entity Drive
 * permission expressions. expressionsForEntityFunction does the heavy work once for a batch: it
 * loads the expressions for every entity and action, collects the supported role variables, and
 * precomputes parent-inheritance substitutions. It then returns a function that, for one entity,
 * rewrites each variable into an entity-bound role, TRUE, FALSE or a parent-role disjunction, and
 * simplifies the result. The returned function only reads these captured values, plus one entity
 * lookup when an expression simplifies to TRUE.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;

import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.ItemIdAndAction;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityPermissionService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.business.DriveAction;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityPermissionServiceImpl implements EntityPermissionService {

	private static final Logger LOG = LoggerFactory.getLogger(EntityPermissionServiceImpl.class);

	/**
	 * Roles whose variables are rebound to the entity being translated; ENTITY_ROLE_NAMES holds
	 * the same roles as name-and-param keys for the lookup inside the translation function.
	 */
	private static final ImmutableSet<Role> ENTITY_ROLES = ImmutableSet.of(StaticPredefinedRole.ENTITY_ADMIN,
			StaticPredefinedRole.ENTITY_CO_ADMIN, StaticPredefinedRole.ENTITY_HAS_INVITATION,
			StaticPredefinedRole.ENTITY_HAS_REJECTED, StaticPredefinedRole.ENTITY_HAS_SEND_JOINREQUEST,
			StaticPredefinedRole.ENTITY_MEMBER, StaticPredefinedRole.ENTITY_UNDECIDED,
			StaticPredefinedRole.ENTITY_VERSION_REVIEWER, StaticPredefinedRole.EVENT_HAS_REJECTED_INVITATION,
			StaticPredefinedRole.EVENT_IS_ATTENDING, StaticPredefinedRole.EVENT_IS_INVITED,
			StaticPredefinedRole.EVENT_IS_MAYBE_ATTENDING, StaticPredefinedRole.EVENT_IS_NOT_ATTENDING,
			StaticPredefinedRole.EVENT_IS_ON_WAITINGLIST, StaticPredefinedRole.ENTITY_ASSIGNEE);

	private static final ImmutableSet<NameAndParam> ENTITY_ROLE_NAMES = ENTITY_ROLES.stream() //
			.map(Authority::getNameAndParam) //
			.collect(ImmutableSet.toImmutableSet());

	/**
	 * Maps a parent entity to its member variable, named after the role and the parent id joined
	 * by a comma; a parent whose getId() is 42 yields ENTITY_MEMBER,42.
	 */
	private static final Function<EntityId, BoolExpr> MEMBER_ROLE_FUNCTION = new NullPermeableFunction<EntityId, BoolExpr>() {
		@Override
		protected BoolExpr applySafe(EntityId input) {
			return BoolExpr.var(StaticPredefinedRole.ENTITY_MEMBER.name() + "," + input.getId());
		}
	};

	/**
	 * Maps a parent entity to "co-admin or admin of that parent", using the same role-comma-id
	 * variable form as the member function.
	 */
	private static final Function<EntityId, BoolExpr> ADMIN_ROLE_FUNCTION = new NullPermeableFunction<EntityId, BoolExpr>() {
		@Override
		protected BoolExpr applySafe(EntityId input) {
			return BoolExpr.or(BoolExpr.var(StaticPredefinedRole.ENTITY_CO_ADMIN.name() + "," + input.getId()),
					BoolExpr.var(StaticPredefinedRole.ENTITY_ADMIN.name() + "," + input.getId()));
		}
	};

	private final AuthorizationContextProvider _authorizationContextProvider;
	private final ConfigFileService _configFileService;
	private final EntityChildrenService _entityChildrenService;
	private final EntityService _entityService;

	@Autowired
	public EntityPermissionServiceImpl( //
			final AuthorizationContextProvider authorizationContextProvider, //
			final ConfigFileService configFileService, //
			final EntityChildrenService entityChildrenService, //
			final EntityService entityService) {
		_authorizationContextProvider = authorizationContextProvider;
		_configFileService = configFileService;
		_entityChildrenService = entityChildrenService;
		_entityService = entityService;
	}

	/**
	 * Reads the config file on every call, so person roles added there take effect the next time
	 * expressionsForEntityFunction runs. Role names are reduced to NameAndParam without a
	 * parameter, which is the form the translation function compares against.
	 */
	@Nonnull
	private ImmutableSet<NameAndParam> getSupportedVars() {
		return FluentIterable.from(ENTITY_ROLES)
				.append(Arrays.asList(StaticPredefinedRole.LOGGED_IN, StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT,
						StaticPredefinedRole.ENTITY_ADMIN_OF_PARENT, StaticPredefinedRole.WORKSTREAM_MESSAGE_AUTHOR))
				.append(_configFileService.getConfigFile().getAllPersonRoles()) //
				.transform(Role.TO_NAME) //
				.transform(NameAndParam.FROM_STRING_NO_PARAM) //
				.toSet();
	}

	/**
	 * For every entity whose expressions use any variable, stores two cells: member-of-parent and
	 * admin-of-parent. Each cell is the OR over the parents that bequeath that role. If child C
	 * uses ENTITY_MEMBER_OF_PARENT and parents P1 and P2 bequeath members, cell (C,
	 * member-of-parent) becomes ENTITY_MEMBER,P1 or ENTITY_MEMBER,P2.
	 */
	@Nonnull
	private Table<EntityId, NameAndParam, BoolExpr> getInheritedMemberSubstitutions(
			final ImmutableMap<ItemIdAndAction, BoolExpr> expressions) {
		final ImmutableSetMultimap<EntityId, NameAndParam> usedVariables = getUsedVariablesForEntities(expressions);
		final NameAndParam entityMemberOfParent = StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT.getNameAndParam();
		final NameAndParam entityAdminOfParent = StaticPredefinedRole.ENTITY_ADMIN_OF_PARENT.getNameAndParam();
		// Inverting the multimap lists the entities per variable, so parent lookups are made only
		// for entities that reference the inherited roles; an unused variable gives an empty set.
		final Set<EntityId> inheritMembers = usedVariables.inverse().get(entityMemberOfParent);
		final Set<EntityId> inheritAdmins = usedVariables.inverse().get(entityAdminOfParent);
		final ImmutableSetMultimap<EntityId, EntityId> memberParents = _entityChildrenService
				.getBequeathingEntityParentsByChildIds(inheritMembers, InheritsRole.INHERIT_MEMBERS);
		final ImmutableSetMultimap<EntityId, EntityId> adminParents = _entityChildrenService
				.getBequeathingEntityParentsByChildIds(inheritAdmins, InheritsRole.INHERIT_ADMINS);
		final ImmutableTable.Builder<EntityId, NameAndParam, BoolExpr> result = ImmutableTable.builder();
		// keySet holds each entity once, so each (entity, variable) cell is put once and the
		// builder's duplicate check cannot trigger.
		for (final EntityId id : usedVariables.keySet()) {
			result.put(id, entityMemberOfParent, BoolExpr
					.or(memberParents.get(id).stream().map(MEMBER_ROLE_FUNCTION).collect(Collectors.toList())));
			result.put(id, entityAdminOfParent, BoolExpr
					.or(adminParents.get(id).stream().map(ADMIN_ROLE_FUNCTION).collect(Collectors.toList())));

		}
		return result.build();
	}

	/**
	 * Pairs every entity id with every action in DriveAction.ALL_ACTIONS and fetches all needed
	 * expressions in one bulk call instead of one call per entity.
	 */
	@Nonnull
	private ImmutableMap<ItemIdAndAction, BoolExpr> loadExpressions(final Set<EntityId> entitiyIds) {
		final ImmutableSetMultimap<EntityId, Action> actions = entitiyIds.stream() //
				.collect(ImmutableSetMultimap.flatteningToImmutableSetMultimap(java.util.function.Function.identity(),
						i -> DriveAction.ALL_ACTIONS.stream()));
		return _authorizationContextProvider.getPersonIndependentAuthorizationContext()
				.neededExpressionsForActionsBulked(actions);
	}

	@Nonnull
	private static ImmutableSetMultimap<EntityId, NameAndParam> getUsedVariablesForEntities(
			final ImmutableMap<ItemIdAndAction, BoolExpr> exprs) {
		final ImmutableSetMultimap.Builder<EntityId, NameAndParam> result = ImmutableSetMultimap.builder();
		for (final Map.Entry<ItemIdAndAction, BoolExpr> e : exprs.entrySet()) {
			final ItemId itemId = e.getKey().getItemId();
			// Only expressions attached to entities matter for Drive; keys for other item types
			// are skipped.
			if (itemId instanceof EntityId) {
				result.putAll((EntityId) itemId, e.getValue().usedVariables());
			}
		}
		return result.build();
	}

	@Override
	public Function<EntityId, ImmutableMap<DriveAction, BoolExpr>> expressionsForEntityFunction(
			final Set<EntityId> entityIds, final Set<DriveAction> driveActions) {

		// These three values are computed once per call and captured by the returned lambda, so
		// they reflect the state at call time, not at apply time.
		final ImmutableMap<ItemIdAndAction, BoolExpr> toroExpressions = loadExpressions(entityIds);
		final ImmutableSet<NameAndParam> supportedVars = getSupportedVars();
		final Table<EntityId, NameAndParam, BoolExpr> inheritedMemberSubstitutions = getInheritedMemberSubstitutions(
				toroExpressions);

		return entityId -> {
			// A null entity yields an empty map rather than a map of denied actions.
			if (entityId == null) {
				return ImmutableMap.of();
			}
			// Checks run in order. An unsupported variable logs a warning and becomes FALSE. An
			// entity role is bound to this entity, so ENTITY_ADMIN on entity 7 becomes
			// ENTITY_ADMIN,7. LOGGED_IN becomes TRUE. Anything else is looked up in the
			// inheritance table, whose cells exist only for the two parent roles.
			final Function<NameAndParam, BoolExpr> translateToDriveExpressionFunction = expr -> {
				if (!supportedVars.contains(expr)) {
					LOG.warn("Ignoring unsupported roles in Entity privacy settings for Drive: {}", expr);
					return BoolExpr.FALSE;
				}
				if (ENTITY_ROLE_NAMES.contains(expr)) {
					return BoolExpr.var(expr.getName() + "," + entityId.getId());
				}
				if (StaticPredefinedRole.LOGGED_IN.getNameAndParam().equals(expr)) {
					return BoolExpr.TRUE;
				}
				return inheritedMemberSubstitutions.get(entityId, expr);
			};

			return driveActions.stream().collect(ImmutableMap.toImmutableMap(a -> a, driveAction -> {
				final ItemIdAndAction itemIdAndAction = new ItemIdAndAction(entityId, driveAction.getAction());
				final BoolExpr toroExpressionForAction = toroExpressions.get(itemIdAndAction);
				// An entity outside the loaded set, or an action without an expression, is denied.
				if (toroExpressionForAction == null) {
					return BoolExpr.FALSE;
				}
				final BoolExpr driveExpression = toroExpressionForAction.substitute(translateToDriveExpressionFunction);
				final BoolExpr simplifiedExpression = driveExpression.simplify();
				// Only a result that simplifies to exactly TRUE needs the tenant lookup below;
				// every other result is returned as is.
				if (!simplifiedExpression.equals(BoolExpr.TRUE)) {
					return simplifiedExpression;
				}

				// special handling for the case that the toro expression is true for all
				// entities
				final TenantId tenantId = _entityService.getByIdNotNull(entityId).getTenantId();
				// Replaces an unconditional TRUE with "member of this entity's tenant or
				// SUPERADMIN", so the Drive expression stays bounded by the tenant, with the
				// tenant id string used as the variable name.
				return BoolExpr.or(BoolExpr.var(tenantId.asString()), BoolExpr.var("SUPERADMIN"));
			}));
		};
	}
}
