/*
 * Builds the model for one tab of an entity's edit screen for the current user. The entry point
 * loads the entity, requires ENTITY_MODIFY on it, and hands the requested tab to a visitor. When
 * the visitor is constructed, it computes the entity's linked-entity privacy data and the set of
 * tabs this user may see; each later visit reuses both. Every visit method except the base one
 * first checks that its tab is in that visible set and falls back to the base tab model if not.
 * The privacy data is reduced to allowed child entity types that have a visible authority, then
 * indexed by entity type.
 */
package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteService;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.BaseEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.ImageEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.MemberEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.PrivacyEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring service whose three collaborators are injected through the constructor and kept in
 * final fields.
 */
@Service
public class EntityEditRemoteServiceImpl implements EntityEditRemoteService {

    private final SessionAuthorizationContextProvider _authorizationContextProvider;
    private final EntityService _entityService;
    private final EntityConfigService _entityConfigService;

    @ParametersAreNonnullByDefault
    @Autowired
    public EntityEditRemoteServiceImpl(final SessionAuthorizationContextProvider authorizationContextProvider,
                                       final EntityService entityService,
                                       final EntityConfigService entityConfigService) {
        _authorizationContextProvider = authorizationContextProvider;
        _entityService = entityService;
        _entityConfigService = entityConfigService;
    }

    /**
     * The currentLayoutEntityId argument is not used; the session's authorization context for the
     * current user is resolved here, and the work goes to the overload below.
     */
    @Override
    public AbstractEntityEditModel getEditModel(final EntityId entityId, final EditEntityHistoryTokenTabName tab, final EntityId currentLayoutEntityId) {
        final AuthorizationContext auhtCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        return getEditModel(entityId, tab, auhtCtx);
    }

    /**
     * Takes the authorization context as an argument so tests can supply their own. The
     * ENTITY_MODIFY check runs before any tab-specific data is loaded, so no tab model is built
     * unless that check passes.
     */
    @Nonnull
    @VisibleForTesting
    AbstractEntityEditModel getEditModel(@Nonnull final EntityId entityId, @Nonnull final EditEntityHistoryTokenTabName tab, @Nonnull final AuthorizationContext auhtCtx) {
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        final EntityItem entityItem = new EntityItem(entity);

        auhtCtx.check((Item) entityItem, StaticEntityAction.ENTITY_MODIFY);

        // A new visitor is made per call, so its cached visible tabs and privacy data always
        // belong to this entity and this user; accept calls the visit method matching the tab.
        return tab.accept(new CreateEntityEditModelVisitor(entityItem, auhtCtx));
    }

    /**
     * Creates the model for a single tab; every model it returns carries the same visible-tab set,
     * which it computes once at construction.
     */
    private final class CreateEntityEditModelVisitor implements EditEntityHistoryTokenTabName.Visitor<AbstractEntityEditModel> {

        private final EntityItem _entityItem;
        private final AuthorizationContext _authCtx;
        private final ImmutableSet<EditEntityHistoryTokenTabName> _visibleTabs;
        /**
         * Holds linked privacy records keyed by child entity type, at most one per type; the
         * privacy tab reads it, and so does the visible-tab computation.
         */
        private final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> _entityLinkedPrivacy;

        private CreateEntityEditModelVisitor(@Nonnull final EntityItem entityItem, @Nonnull final AuthorizationContext auhtCtx) {
            _entityItem = entityItem;
            _authCtx = auhtCtx;
            // This must come before the visible tabs are computed, because
            // getVisibleEntityEditTabs takes the privacy map as input.
            _entityLinkedPrivacy = findPrivacyData(entityItem);
            // may yields the subset of the edit-tab actions the user is granted on this entity,
            // and that subset decides which tabs are visible.
            final ImmutableSet<Action> tabPermissions = auhtCtx.may((Item) entityItem, Actions.ENTITY_EDIT_TAB_ACTIONS);
            _visibleTabs = _entityService.getVisibleEntityEditTabs(entityItem.getEntity().getType(), tabPermissions, _entityLinkedPrivacy);
        }

        /**
         * Returns the subset of the given actions the user may perform on this entity; the models
         * carry this subset alongside their data.
         */
        @Nonnull
        private ImmutableSet<Action> additionalPermissions(@Nonnull final ImmutableSet<? extends Action> additionalActions) {
            return _authCtx.may((Item) _entityItem, additionalActions);
        }

        @SuppressWarnings({"TypeMayBeWeakened"})
        @Nonnull
        private EntityId getEntityId() {
            return getEntity().getId();
        }

        @Nonnull
        private DBEntity getEntity() {
            return _entityItem.getEntity();
        }

        @SuppressWarnings({"TypeMayBeWeakened"})
        @Nonnull
        private String getEntityName() {
            return getEntity().getName();
        }

        @SuppressWarnings({"TypeMayBeWeakened"})
        @Nonnull
        private EntityType getEntityType() {
            return getEntity().getType();
        }

        /**
         * Also serves as the fallback for hidden tabs, so it never checks visibility itself and
         * always builds a model.
         */
        @Override
        public BaseEntityEditModel visitBase() {

            final Set<EntityId> linkedEntityIds = getEntity().getLinkedEntityIds();
            final ImmutableMap<EntityId, EntityInfo> infos = _entityService.getInfoMapByIds(linkedEntityIds, _authCtx);

            // The list follows the iteration order of linkedEntityIds; ids missing from the info
            // map become null through forMap and are dropped. For example, ids A, B, C with infos
            // only for A and C give the list A, C.
            final ImmutableList<EntityInfo> linkedEntities = FluentIterable.from(linkedEntityIds)
                .transform(Functions.forMap(infos, null))
                .filter(Predicates.notNull())
                .toList();

            // ENTITY_MODIFY_PARENT is a dynamic action, expanded here into one action per entity
            // type in the configured order; the two static title and tab-settings actions are
            // added alongside.
            final ImmutableSet<Action> additionalActions =
                    ImmutableSet.<Action>builder()
                            .add(StaticEntityAction.ENTITY_MODIFY_TITLE)
                            .add(StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS)
                            .addAll(Actions.createEntityTypeBasedAction(DynamicActionCreator.ENTITY_MODIFY_PARENT, _entityConfigService.getOrderedEntityTypes()))
                            .build();

            // The base tab covers these five privacy types, and the privacy tab requests its own
            // two separately.
            final ImmutableSetMultimap<DBPrivacyType, String> privacySelections = _entityService.getPrivacySelectedAuthorityNames(_entityItem,
                    ImmutableSet.of(DBPrivacyType.VISIBILITY, DBPrivacyType.JOINING, DBPrivacyType.JOIN_REQUEST, DBPrivacyType.MODIFY_TITLE, DBPrivacyType.ENTITY_EDIT));

            final String tenantName = _entityService.getTenantName(getEntity().getTenantId());

            return new BaseEntityEditModel(getEntity(), linkedEntities, additionalPermissions(additionalActions), privacySelections, _visibleTabs, tenantName);
        }

        private boolean visible(@Nonnull final EditEntityHistoryTokenTabName editEntityHistoryTokenTabName) {
            return _visibleTabs.contains(editEntityHistoryTokenTabName);
        }

        @Override
        public AbstractEntityEditModel visitSettings() {
            // A hidden settings tab does not fail; the caller gets the base tab model instead.
            if (!visible(EditEntityHistoryTokenTabName.SETTINGS)){
                return visitBase();
            }

            // Only these two component actions are checked for the user; the result tells the
            // model whether components may be moved or enabled.
            final ImmutableSet<StaticEntityAction> additionalActions = ImmutableSet.of(StaticEntityAction.ENTITY_MOVE_COMPONENTS, StaticEntityAction.ENTITY_ENABLE_COMPONENTS);

            // Copied into an immutable map before being placed in the model.
            final ImmutableMap<ComponentType, ComponentPositionConfig> allowedComponents =
                    ImmutableMap.copyOf(_entityService.getAllowedComponentsByEntity(_entityItem, _authCtx));

            return new ComponentConfigurationEntityEditModel(getEntityType(), getEntityName(), additionalPermissions(additionalActions), allowedComponents, _visibleTabs);
        }

        @Override
        public AbstractEntityEditModel visitMembers() {
            if (!visible(EditEntityHistoryTokenTabName.MEMBERS)){
                return visitBase();
            }
            // Reloads the entity's info under the user's context and passes it through
            // InvalidIdServiceException.check before the model is built; the members model starts
            // with an empty set as its third argument.
            final EntityInfo info = InvalidIdServiceException.check(_entityService.getInfoById(getEntityId(), _authCtx));
            return new MemberEntityEditModel(info, _visibleTabs, ImmutableSet.of());
        }

        @Override
        public AbstractEntityEditModel visitImage() {
            if (!visible(EditEntityHistoryTokenTabName.IMAGE)){
                return visitBase();
            }
            // Same info lookup as the members tab, but only the info and the visible tabs go into
            // the image model.
            final EntityInfo info = InvalidIdServiceException.check(_entityService.getInfoById(getEntityId(), _authCtx));
            return new ImageEntityEditModel(info, _visibleTabs);
        }

        @Override
        public AbstractEntityEditModel visitPrivacy() {
            if (!visible(EditEntityHistoryTokenTabName.PRIVACY)){
                return visitBase();
            }

            // Only NEWSLETTER and INVITING are requested here, along with the linked privacy map
            // computed in the constructor.
            final ImmutableSetMultimap<DBPrivacyType, String> privacySelections = _entityService.getPrivacySelectedAuthorityNames(_entityItem,
                    ImmutableSet.of(DBPrivacyType.NEWSLETTER, DBPrivacyType.INVITING));
            return new PrivacyEntityEditModel(getEntityType(), getEntityName(), privacySelections, _entityLinkedPrivacy, _visibleTabs);
        }
    }

    /**
     * Loads linked privacies for this one entity by passing a single-entry map and reading back
     * its list. Records survive only if they have at least one visible authority and their entity
     * type is an allowed child type. uniqueIndex throws IllegalArgumentException if two surviving
     * records share an entity type.
     */
    @Nonnull
    private ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> findPrivacyData(@Nonnull final EntityItem entityItem) {
        final EntityId entityId = entityItem.getId();
        final DBEntity dbEntity = entityItem.getEntity();
        final ImmutableList<DBEntityLinkedEntityPrivacy> result = _entityService.getEntityLinkedEntityPrivacies(ImmutableMap.of(entityId, dbEntity)).get(entityId);

        final Set<EntityType> entityChildTypes = _entityConfigService.getAllowedChildrenType(dbEntity.getType());

        // An entity type with no allowed child types gets an empty map and never reaches the
        // filtering below.
        if (CollectionUtil.isEmpty(entityChildTypes)) {
            return ImmutableMap.of();
        }

        // keep only privacies with a visible authority whose entity type is an allowed child type
        return FluentIterable.from(result)
            .filter(Predicates.compose(new NullIsFalsePredicate<Iterable<AuthorityModel>>() {
                // Applies to the available authorities of each privacy record, taken from
                // GET_AVAILABLE_AUTHORITIES through the compose call.
                @Override
                protected boolean applySafe(final Iterable<AuthorityModel> input) {
                    // anyMatch is false for an empty authority list, so a privacy record with no
                    // authorities is dropped; one visible authority among many is enough to keep
                    // it.
                    return FluentIterable.from(input).anyMatch(AuthorityModel.IS_VISIBLE);
                }
            }, DBEntityLinkedEntityPrivacy.GET_AVAILABLE_AUTHORITIES))
            .filter(Predicates.compose(Predicates.in(entityChildTypes), DBEntityLinkedEntityPrivacy.GET_ENTITY_TYPE))
            .uniqueIndex(DBEntityLinkedEntityPrivacy.GET_ENTITY_TYPE);
    }
}
