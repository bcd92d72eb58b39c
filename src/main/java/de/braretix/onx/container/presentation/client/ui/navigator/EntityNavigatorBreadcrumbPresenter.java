/*
 * Presents the breadcrumb of an entity navigator by turning the context entity and context
 * hierarchy of the search parameters into display items for the view. Items come from a cache
 * keyed by entity id. The cache is seeded with the navigator's own entity and filled from an
 * asynchronous info lookup for missing ids, and a placeholder is used for any id still absent.
 * Every update increments a counter, and a lookup reply redraws the view only if no newer update
 * started in the meantime. Updates run once at construction and again on each search parameter
 * change.
 */
package de.braretix.onx.container.presentation.client.ui.navigator;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityNavigatorBreadcrumbPresenter implements EntityNavigatorBreadcrumbView.Presenter {
    private final EntityNavigatorBreadcrumbView _view;

    private final EntityId _entityId;

    /**
     * Items by entity id. Entries are only added or overwritten, never removed, and ids with no
     * item are stored as deleted placeholders so they are not requested again.
     */
    private final Map<EntityId, EntityNavigatorBreadcrumbView.ContextHierarchyItem> _contextHierarchyItemCache =
            Maps.newHashMap();

    private final ClientFactory _clientFactory;

    /** Counts view updates, so that a reply overtaken by a newer update leaves the view alone. */
    private int _updateCount;

    public EntityNavigatorBreadcrumbPresenter(final ClientFactory clientFactory,
            final SearchParameters searchParameters, final EntityInfo entity) {
        _clientFactory = clientFactory;

        _entityId = entity.getId();
        // Seeds the cache with the entity itself, so parameters without a context id need no
        // lookup for the context.
        _contextHierarchyItemCache.put(_entityId, new EntityNavigatorBreadcrumbView.ContextHierarchyItem(_entityId,
                entity.getName(), entity.isVisible()));

        // The view must exist before updateView runs, since a fully cached update calls the view
        // synchronously.
        _view = _clientFactory.entityFactory().navigatorBreadcrumbView(_entityId, searchParameters);

        updateView(searchParameters);
    }

    @Nonnull
    private EntityId getContextId(final SearchParameters searchParameters) {
        final EntityId searchContextId = searchParameters.getContextEntityId();
        return searchContextId != null ? searchContextId : _entityId;
    }

    @Override
    public EntityNavigatorBreadcrumbView getView() {
        return _view;
    }

    private void updateView(final SearchParameters searchParameters) {
        // Captures this update's number for the callback. For example, updates 1 and 2 both start
        // lookups; if reply 1 arrives last, 1 differs from _updateCount 2, so that reply only
        // fills the cache.
        final int updateCount = ++_updateCount;
        final EntityId searchContextId = searchParameters.getContextEntityId();
        final EntityId contextId = searchContextId != null ? searchContextId : _entityId;

        final ImmutableList<EntityId> contextHierarchy = searchParameters.getContextHierarchy();

        final HashSet<EntityId> neededInfoIds = Sets.newHashSet(contextId);
        neededInfoIds.addAll(contextHierarchy);

        // Only uncached ids are requested, deleted placeholders included as cached. If nothing is
        // missing, the view is updated synchronously and no callback is involved.
        neededInfoIds.removeAll(_contextHierarchyItemCache.keySet());

        if (neededInfoIds.isEmpty()) {
            updateViewWithCache(contextHierarchy, contextId);
        } else {
            // The reply is asynchronous; a newer parameter change may finish first, and then this
            // older reply only fills the cache.
            _clientFactory.entityFactory().controller().getInfoMapByIds(ImmutableSet.copyOf(neededInfoIds),
                    new ErrorHandlingAsyncCallback<ImmutableMap<EntityId, EntityInfo>>(null,
                            _clientFactory.clientLogger()) {
                        @Override
                        public void handleSuccess(final ImmutableMap<EntityId, EntityInfo> entityInfoMap) {
                            // Maps.transformValues gives a lazy view; putAll copies the converted
                            // entries into the cache right away.
                            final Map<EntityId, EntityNavigatorBreadcrumbView.ContextHierarchyItem> loadedItems =
                                    Maps.transformValues(entityInfoMap,
                                            EntityNavigatorBreadcrumbView.ContextHierarchyItem.FROM_ENTITY_INFO);

                            _contextHierarchyItemCache.putAll(loadedItems);

                            if (updateCount == _updateCount) {
                                updateViewWithCache(contextHierarchy, contextId);
                            }
                        }
                    });
        }
    }

    private void updateViewWithCache(final ImmutableList<EntityId> contextHierarchy, final EntityId contextId) {
        // Any id the lookup did not return becomes a deleted placeholder here, so the view always
        // gets an item for the context and for each hierarchy id.
        final EntityNavigatorBreadcrumbView.ContextHierarchyItem contextIdItem = getFromCacheOrDeleted(contextId);

        final ImmutableList<EntityNavigatorBreadcrumbView.ContextHierarchyItem> contextHierarchyItems =
                FluentIterable
                        .from(contextHierarchy)
                        .transform(
                                new NullPermeableFunction<EntityId, EntityNavigatorBreadcrumbView.ContextHierarchyItem>() {
                                    @Override
                                    protected EntityNavigatorBreadcrumbView.ContextHierarchyItem applySafe(
                                            final EntityId entityId) {
                                        return getFromCacheOrDeleted(entityId);
                                    }
                                }).filter(Predicates.notNull()).toList();

        _view.onContextChanged(contextIdItem, contextHierarchyItems);
    }

    @Nonnull
    private EntityNavigatorBreadcrumbView.ContextHierarchyItem getFromCacheOrDeleted(final EntityId entityId) {
        final EntityNavigatorBreadcrumbView.ContextHierarchyItem item = _contextHierarchyItemCache.get(entityId);
        if (item != null) {
            return item;
        }
        // A missing id gets a non-visible item named with the localized deleted-entity text.
        // Caching it makes later updates reuse it instead of asking for the id again.
        final EntityNavigatorBreadcrumbView.ContextHierarchyItem itemDeleted =
                new EntityNavigatorBreadcrumbView.ContextHierarchyItem(entityId,
                        I18nMediator.BASIC_CONSTANTS.deletedEntity(), false);

        _contextHierarchyItemCache.put(entityId, itemDeleted);

        return itemDeleted;
    }

    @Override
    public void onSearchParametersChanged(final SearchParameters parameters) {
        // Each change starts a new numbered update, which invalidates any lookup still pending.
        updateView(parameters);
    }


}
