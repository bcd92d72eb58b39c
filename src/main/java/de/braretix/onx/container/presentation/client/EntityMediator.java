/*
 * Client-side entry point for entity remote calls, kept as one shared instance that forwards to a
 * GWT-created async EntityController proxy. Most methods pass their arguments and callback
 * straight to that proxy. The exceptions work around one piece of shared state: a cached
 * EntityDetails for the current entity id. getDetailsById fills the cache when the requested id is
 * still current, and the base data, description and title writes clear it on success.
 * setCurrentEntityId drops the cache and records the previous id. getCurrentEntityCached and the
 * Promise form of getDetailsById read the cache before falling back to a fetch.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.model.JsPromise;
import de.braretix.onx.common.presentation.client.model.Promise;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.presentation.shared.EntityController;
import de.braretix.onx.container.presentation.shared.EntityControllerAsync;
import de.braretix.onx.container.shared.model.BreadCrumbViewData;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implements EntityControllerAsync, so it can be passed anywhere the async service is expected.
 * The private constructor and final class leave INSTANCE as the only object, which all callers
 * share along with its cache and ids.
 */
public final class EntityMediator implements EntityControllerAsync {

    /**
     * Created eagerly at class initialization, before EVENT_MANAGER below. This order works
     * because the constructor only touches _service.
     */
    private static final EntityMediator INSTANCE = new EntityMediator();
    /**
     * Read from ClientFactoryImpl once per class load. It is used only on the getDetailsById
     * failure path, long after construction.
     */
    private static final EventManager   EVENT_MANAGER = ClientFactoryImpl.INSTANCE.eventManager();

    /**
     * The field initializer runs before the constructor body, so the proxy already exists when the
     * constructor sets its URL.
     */
    private final EntityControllerAsync _service = GWT.create(EntityController.class);

    /**
     * Written only by setCurrentEntityId, and only when the current id switches from one non-null
     * id to another. It stays null until the first such switch.
     */
    private EntityId _lastChangedEntityId;
    private EntityId _currentEntityId;
    /**
     * A plain holder with no link to the cache or to _currentEntityId. Setting it never
     * invalidates anything.
     */
    private EntityId _currentLayoutEntityId;
    /**
     * Holds details only for _currentEntityId. It is cleared whenever the current id changes or
     * after a title, base data or description update succeeds. Null means "fetch again".
     */
    private EntityDetails _currentEntityCache;

    private EntityMediator() {
        // Sets the "/entity" path on the proxy once, before any method can use _service, so every
        // forwarded call goes through the same configured proxy.
        UrlUtil.setRemoteServiceUrl(_service, "/entity");
    }

    @Nonnull
    public static EntityMediator getInstance() {
        return INSTANCE;
    }

    /**
     * Wraps a callback so that success drops the cached details before the caller's onSuccess
     * runs, while failure leaves the cache as it was. The cache is cleared whatever entity the
     * write targeted, so updating entity X while the current entity is A still forces A to be
     * fetched again.
     */
    private <E> AsyncCallback<E> withClearCache(final AsyncCallback<E> callback) {
        return new AsyncCallback<E>() {
            @Override
            public void onFailure(final Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(final E result) {
                // Cleared first so that a callback which immediately calls getCurrentEntityCached
                // sees null and fetches fresh details rather than the pre-update copy.
                _currentEntityCache = null;
                callback.onSuccess(result);
            }
        };
    }

    /**
     * Neither creating nor deleting touches the cache or the current id, even when the deleted id
     * is the current one.
     */
    @Override
    public void createEntity(final EntityBaseData entityBaseData, final EntityId parentId, final AsyncCallback<EntityId> callback) {
        _service.createEntity(entityBaseData, parentId, callback);
    }

    @Override
    public void deleteEntity(final EntityId id, final AsyncCallback<Void> callback) {
        _service.deleteEntity(id, callback);
    }

    @Override
    public void getDetailsById(final EntityId id, final AsyncCallback<EntityDetails> callback) {
        _service.getDetailsById(id, new AsyncCallback<EntityDetails>() {
            @Override
            public void onFailure(final Throwable e) {
                // The event goes out before the caller's onFailure, so listeners react first.
                // Other failures are only forwarded.
                if (e instanceof EntityDetailsNotVisibleException) {
                    EVENT_MANAGER.handleEvent(new EntityDetailsNotVisibleEvent(id));
                }
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(final EntityDetails e) {
                // The id is compared when the response arrives, not when the request was sent.
                // Suppose B is current, a request for A is made, and A becomes current before the
                // reply: the reply is cached. If the current id moves away first, the reply is
                // passed on but not stored.
                if (id.equals(_currentEntityId)) {
                    _currentEntityCache = e;
                }
                callback.onSuccess(e);
            }
        });
    }

    /**
     * Answers synchronously when the cache is filled; otherwise it fetches _currentEntityId
     * through getDetailsById, which stores the result if the id is still current. Callers should
     * set a current id first.
     */
    public void getCurrentEntityCached(@Nonnull final AsyncCallback<EntityDetails> callback) {
        if (_currentEntityCache != null) {
            callback.onSuccess(_currentEntityCache);
        } else {
            getDetailsById(_currentEntityId, callback);
        }
    }

    /**
     * Only the current id goes through the cache; any other id always triggers a network fetch.
     * Resolution or rejection comes from the callback built by JsPromise.
     */
    @Nonnull
    public Promise<EntityDetails, Throwable> getDetailsById(@Nonnull final EntityId id) {
        return JsPromise.create((resolve, reject) -> {
            AsyncCallback<EntityDetails> callback = JsPromise.createPromiseAsyncCallback(resolve, reject);
            if (id.equals(getCurrentEntityId())) {
                getCurrentEntityCached(callback);
            } else {
                getDetailsById(id, callback);
            }
        });
    }

    @Override
    public void getInfoById(final EntityId id, final AsyncCallback<EntityInfo> callback) {
        _service.getInfoById(id, callback);
    }

    @Override
    public void getInfoMapByIds(final ImmutableSet<EntityId> ids, final AsyncCallback<ImmutableMap<EntityId, EntityInfo>> callback) {
        _service.getInfoMapByIds(ids, callback);
    }

    /**
     * Success clears the cached details through withClearCache, as does updateEntityDescription
     * below.
     */
    @Override
    public void updateEntityBaseData(final EntityBaseData entityBaseData, final boolean notifyMemberDataChange, final AsyncCallback<UpdateEntityResponse> callback) {
        _service.updateEntityBaseData(entityBaseData, notifyMemberDataChange, withClearCache(callback));
    }

    @Override
    public void updateEntityDescription(final EntityId entityId, final String description, final boolean notifyMemberDataChange,
            final AsyncCallback<UpdateEntityResponse> callback) {
        _service.updateEntityDescription(entityId, description, notifyMemberDataChange, withClearCache(callback));
    }

    /**
     * Leaves the cache untouched even though the positions belong to an entity.
     */
    @Override
    public void setEntityComponentPositions(final EntityId entityId, final ImmutableList<ComponentPositionConfig> positions, final AsyncCallback<Void> callback) {
        _service.setEntityComponentPositions(entityId, positions, callback);
    }

    @Override
    public void getBadgesByEntityTypeAndPerson(final EntityType type, final PersonId personId, final int offset, final int limit,
            final AsyncCallback<ListAndCount<EntityBadgeWithRole>> callback) {
        _service.getBadgesByEntityTypeAndPerson(type, personId, offset, limit, callback);
    }

    /**
     * May be null; see _lastChangedEntityId.
     */
    public EntityId getLastChangedEntityId() {
        return _lastChangedEntityId;
    }

    public EntityId getCurrentEntityId() {
        return _currentEntityId;
    }

    /**
     * Null is accepted. The cache is dropped whenever the id changes. The last-changed id is
     * recorded only on a real switch between two non-null ids. For example, A then B sets
     * last-changed to A. A then null then B records nothing, but B's first cached read fetches
     * B's details.
     */
    public void setCurrentEntityId(@Nullable final EntityId currentEntityId) {
        final EntityId oldId = _currentEntityId;
        _currentEntityId = currentEntityId;
        // When oldId is null the cache is cleared even if the new id is also null, so setting null
        // twice still drops it.
        if (oldId == null || !oldId.equals(_currentEntityId)) {
            _currentEntityCache = null;
        }
        if (oldId != null && _currentEntityId != null && !oldId.equals(_currentEntityId)) {
            _lastChangedEntityId = oldId;
        }
    }

    @Override
    public void breadcrumb(final GlobalId itemId, final EntityId currentEntityId, final EntityId currentLayoutEntityId,
            final AsyncCallback<BreadCrumbViewData> callback) {
        _service.breadcrumb(itemId, currentEntityId, currentLayoutEntityId, callback);
    }

    /**
     * deleteIcon and deleteLogo forward directly and leave the cached details as they are.
     */
    @Override
    public void deleteIcon(final EntityId id, final AsyncCallback<Void> callback) {
        _service.deleteIcon(id, callback);
    }

    @Override
    public void deleteLogo(final EntityId id, final AsyncCallback<Void> callback) {
        _service.deleteLogo(id, callback);
    }

    /**
     * An overload, not part of the interface, that forwards to the same service method as the
     * AsyncCallback version further down. Callers holding an ErrorHandlingAsyncCallback bind to
     * this one.
     */
    @ParametersAreNonnullByDefault
    public void deleteSlideshowImage(final EntityId id, final ErrorHandlingAsyncCallback<Void> callback) {
        _service.deleteSlideshowImage(id, callback);
    }

    /**
     * Another name for saveEntityExtendedData; both forward to the same service call and neither
     * clears the cache.
     */
    @ParametersAreNonnullByDefault
    public void saveEntityPrivacy(final EntityExtendedData privacySettings, final AsyncCallback<Void> callback) {
        _service.saveEntityExtendedData(privacySettings, callback);
    }

    public EntityId getCurrentLayoutEntityId() {
        return _currentLayoutEntityId;
    }

    /**
     * Only stores the id; no cache or last-changed bookkeeping happens here, unlike
     * setCurrentEntityId.
     */
    public void setCurrentLayoutEntityId(final EntityId currentLayoutEntityId) {
        this._currentLayoutEntityId = currentLayoutEntityId;
    }

    @Override
    public void getInfoForTypes(final ImmutableSet<EntityType> types, final int offset, final int limit, final AsyncCallback<ListAndCount<EntityInfo>> callback) {
        _service.getInfoForTypes(types, offset, limit, callback);
    }

    @Override
    public void getParentSuggestionsForType(final EntityId childId, final ImmutableSet<EntityType> parentTypes, final ImmutableSet<EntityId> selectedParents, final int offset,
            final int numberOfResults, final AsyncCallback<ListAndCount<EntityInfo>> callback) {
        _service.getParentSuggestionsForType(childId, parentTypes, selectedParents, offset, numberOfResults, callback);
    }

    @Override
    public void checkParentEntityAssigmentAllowed(@Nullable final EntityId childEntityId, final EntityType childType, final EntityId parentEntityId, final AsyncCallback<Void> callback) {
        _service.checkParentEntityAssigmentAllowed(childEntityId, childType, parentEntityId, callback);
    }

    @Override
    public void getDirectChildEntityTree(final EntityId parentId, final ImmutableSet<EntityType> typesForTree, final AsyncCallback<ImmutableList<EntityTreeItemData>> callback) {
        _service.getDirectChildEntityTree(parentId, typesForTree, callback);
    }

    @Override
    public void getEntityTreeWithParentNodeByEntityId(final EntityId id, final ImmutableSet<EntityType> treeEntityTypes, final AsyncCallback<ImmutableList<EntityTreeItemData>> callback) {
        _service.getEntityTreeWithParentNodeByEntityId(id, treeEntityTypes, callback);
    }

    @Override
    public void getPrivacySelectedAuthorityNames(final EntityId id, final DBPrivacyType type, final AsyncCallback<ImmutableSet<String>> callback) {
        _service.getPrivacySelectedAuthorityNames(id, type, callback);
    }

    // ************************************************************************
    // * Entity Creator Logic
    // ************************************************************************

    @Override
    public void defaultNewEntity(final EntityId parentId, final EntityType entityType, final String defaultName, final Date defaultDate, final AsyncCallback<DefaultEntityBaseData> callback) {
        // Forwards directly; nothing here is cached or validated on the client.
        _service.defaultNewEntity(parentId, entityType, defaultName, defaultDate, callback);
    }

    @Override
    public void validateEntityBaseData(final EntityBaseData baseData, final AsyncCallback<ImmutableSet<JucoConstraintViolation>> callback) {
        _service.validateEntityBaseData(baseData, callback);
    }

    /**
     * Marked deprecated on the interface side too; it still forwards unchanged.
     */
    @Override
    @Deprecated
    public void getPersonTeaserModelsForDynamicAttributes(final ImmutableSet<PersonId> ids, final AsyncCallback<Map<PersonId, PersonTeaserModel>> callback) {
        _service.getPersonTeaserModelsForDynamicAttributes(ids, callback);
    }

    @Override
    public void getAdminInheritanceParentsByEntityId(final EntityId id, final boolean includeOwnEntity, final AsyncCallback<ImmutableList<EntityInfo>> callback) {
        _service.getAdminInheritanceParentsByEntityId(id, includeOwnEntity, callback);
    }

    @Override
    public void getMemberInheritanceParentsByEntityId(final EntityId id, final boolean includeOwnEntity, final AsyncCallback<ImmutableList<EntityInfo>> callback) {
        _service.getMemberInheritanceParentsByEntityId(id, includeOwnEntity, callback);
    }

    @Override
    public void getAllowedEntitySearchActions(final EntityId entityId, final AsyncCallback<ImmutableSet<Action>> callback) {
        _service.getAllowedEntitySearchActions(entityId, callback);
    }

    @Override
    public void deleteSlideshowImage(final EntityId id, final AsyncCallback<Void> callback) {
        _service.deleteSlideshowImage(id, callback);
    }

    @Override
    public void saveEntityExtendedData(final EntityExtendedData privacySettings, final AsyncCallback<Void> callback) {
        _service.saveEntityExtendedData(privacySettings, callback);
    }

    /**
     * A batch overload keyed by entity id. Results arrive as a HashMap, unlike the single-id form.
     */
    @Override
    public void getAllowedEntitySearchActions(final ImmutableSet<EntityId> entities, final AsyncCallback<HashMap<EntityId, ImmutableSet<Action>>> cb) {
        _service.getAllowedEntitySearchActions(entities, cb);
    }

    @Override
    public void updateEntityTitle(final EntityId entityId, final String newTitle, final AsyncCallback<Void> callback) {
        // The title shows up in the cached details, so a successful rename must invalidate the
        // cache. Base data and description writes do the same; the other writes leave it untouched.
        _service.updateEntityTitle(entityId, newTitle, withClearCache(callback));
    }

    @Override
    public void getTeaser(final EntityId entityId, final AsyncCallback<EntityTeaser> callback) {
        _service.getTeaser(entityId, callback);
    }

    /**
     * The batch form of getTeaser, returning one teaser per id in a HashMap.
     */
    @Override
    public void getTeaser(final ImmutableSet<EntityId> entityIds, final AsyncCallback<HashMap<EntityId, EntityTeaser>> callback) {
        _service.getTeaser(entityIds, callback);
    }

    @Override
    public void getStatisticsById(final EntityId entityId, final AsyncCallback<EntityStatistics> callback) {
        _service.getStatisticsById(entityId, callback);
    }

    @Override
    public void getEntityInfoTabPrivacySettings(final EntityId entityId, final AsyncCallback<EntityInfoTabPrivacySettings> callback) {
        _service.getEntityInfoTabPrivacySettings(entityId, callback);
    }

    @Override
    public void getEntityAnchors(final EntityId entityId, final AsyncCallback<ImmutableSet<String>> callback) {
        _service.getEntityAnchors(entityId, callback);
    }

    /**
     * The batch form of getEntityAnchors, mapping each entity id to its anchor set.
     */
    @Override
    public void getEntityAnchors(final ImmutableSet<EntityId> entities, final AsyncCallback<HashMap<EntityId, ImmutableSet<String>>> callback) {
        _service.getEntityAnchors(entities, callback);
    }

    @Override
    public void getTabForHash(final EntityId entityId, final String hash, final AsyncCallback<EntityTab> callback) {
        _service.getTabForHash(entityId, hash, callback);
    }
}
