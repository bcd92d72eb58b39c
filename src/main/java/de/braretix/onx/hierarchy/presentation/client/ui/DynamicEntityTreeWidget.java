/*
 * Builds an entity tree of DynamicEntityTreeItem widgets into a WidgetList and keeps the state
 * that its items read: the entity types passed to server queries, the ids of fixed items and a
 * multimap from entity id to every item showing that entity. Roots are sorted by the
 * EntityTreeItem ordering. Selecting an id reveals all of its items and their ancestors. If no
 * item exists yet, it asks the server for the path to the root, merges the answer into the tree
 * and then rebuilds the affected widgets.
 */
package de.braretix.onx.hierarchy.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.components.presentation.client.ui.WidgetList;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.hierarchy.shared.model.EntityTreeData;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Owns the items and the shared state for one tree rendered into a WidgetList.
 */
public class DynamicEntityTreeWidget {
    /** Used to map entities to items - one entity can be part of more than one item, the items are then called mirrored items */
    final LinkedListMultimap<EntityId, DynamicEntityTreeItem> _itemsByEntityId = LinkedListMultimap.create();
    final ImmutableSet<EntityType> _treeEntityTypes;
    final ImmutableSet<EntityId> _fixedItems;
    private EntityId _currentSelectedEntityId;
    /**
     * Sorted set, so roots are shown in name and then id order.
     */
    private final Set<EntityTreeItem> _rootEntityTreeItems = Sets.newTreeSet();
    private final Map<EntityTreeItem, DynamicEntityTreeItem> _rootItems = Maps.newHashMap();
    private final WidgetList _content;
    private boolean _rootNeedsRebuild = false;
    /**
     * Parents whose child lists gained items during a merge; rebuild clears the set after
     * rebuilding them.
     */
    private final Set<DynamicEntityTreeItem> _itemsToRebuild = Sets.newHashSet();

    public DynamicEntityTreeWidget(
        @Nonnull
        final EntityTreeData entityTreeData,
        @Nonnull
        final WidgetList content
    ) {
        _treeEntityTypes = entityTreeData.getEntityTypes();
        _fixedItems = entityTreeData.getFixedItems();
        _content = content;
        // Cleared before the empty check, so an empty tree leaves no old content behind.
        content.clear();

        final ImmutableList<EntityTreeItemData> initialTree = entityTreeData.getChildTree();
        if (CollectionUtil.isEmpty(initialTree)) {
            // No tree information to render available
            return;
        }

        for (final EntityTreeItemData data : initialTree) {
            _rootEntityTreeItems.add(new EntityTreeItem(data));
        }

        // Creating each root item also creates and registers its whole loaded subtree.
        for (final EntityTreeItem e : _rootEntityTreeItems) {
            final DynamicEntityTreeItem item = new DynamicEntityTreeItem(this, null, e);
            _rootItems.put(e, item);
            _content.add(item);
        }
    }

    /**
     * Re-adds all roots in sorted order only when a merge added a new root, then rebuilds the
     * child lists of the marked parents.
     */
    private void rebuild() {
        if (_rootNeedsRebuild) {
            _content.clear();
            for (final EntityTreeItem e : _rootEntityTreeItems) {
                _content.add(_rootItems.get(e));
            }
        }
        _rootNeedsRebuild = false;
        for (final DynamicEntityTreeItem item : _itemsToRebuild) {
            item.buildChildItem();
        }
        _itemsToRebuild.clear();
    }

    /**
     * Merges a fetched subtree into the existing tree depth first, matching nodes by
     * EntityTreeItem equality (same name and id). A missing root is created and the root list is
     * flagged for rebuild. A missing child is added to the parent's model and its parent is marked
     * for rebuild.
     */
    private void addTreeIfNotExists(
        final DynamicEntityTreeItem parentItem,
        final EntityTreeItem entityTreeItem
    ) {
        DynamicEntityTreeItem item;
        if (parentItem == null) {
            item = _rootItems.get(entityTreeItem);
            if (item == null) {
                _rootNeedsRebuild = true;
                _rootEntityTreeItems.add(entityTreeItem);
                item = new DynamicEntityTreeItem(this, null, entityTreeItem);
                _rootItems.put(entityTreeItem, item);
            }
        } else {
            item = parentItem.getChildItems().get(entityTreeItem);
            if (item == null) {
                _itemsToRebuild.add(parentItem);
                // Adds the child to the model and builds the parent's child widgets at once, so the
                // second lookup finds the new item.
                parentItem._treeItem.addChild(entityTreeItem);
                parentItem.buildChildItem();
                item = parentItem.getChildItems().get(entityTreeItem);
            }
        }

        // Either branch leaves an item: the lookup succeeded, a new root was created, or
        // buildChildItem created the child.
        assert item != null;

        // Recursion reaches children under existing items; a newly created item has already built
        // items for its children.
        for (final EntityTreeItem child : entityTreeItem.getChildren()) {
            addTreeIfNotExists(item, child);
        }
    }

    public void selectEntityId(
        @Nullable
        final EntityId id
    ) {
        // The previous selection is hidden again first, unless it lies on a fixed path.
        if (_currentSelectedEntityId != null) {
            deselectEntityId(_currentSelectedEntityId);
        }
        _currentSelectedEntityId = id;

        if (id != null) {
            final List<DynamicEntityTreeItem> list = _itemsByEntityId.get(id);
            if (!CollectionUtil.isEmpty(list)) {
                selectItem(list);
            } else {
                // item was not yet loaded - ask server for tree with path to the root
                final ErrorHandlingAsyncCallback<ImmutableList<EntityTreeItemData>> entityTreeAsyncCallback = new ErrorHandlingAsyncCallback<ImmutableList<EntityTreeItemData>>() {

                    @Override
                    public void handleSuccess(final ImmutableList<EntityTreeItemData> result) {
                        // Each result entry is a root of the path, so merging starts with no
                        // parent.
                        for (final EntityTreeItemData d : result) {
                            addTreeIfNotExists(null, new EntityTreeItem(d));
                        }
                        rebuild();
                        // Looked up again after the merge, since the items exist only now; if the
                        // server path did not contain the id, nothing is selected.
                        final List<DynamicEntityTreeItem> l = _itemsByEntityId.get(id);
                        if (!CollectionUtil.isEmpty(l)) {
                            selectItem(l);
                        }
                    }
                };
                EntityMediator.getInstance().getEntityTreeWithParentNodeByEntityId(id, _treeEntityTypes, entityTreeAsyncCallback);
            }
        }
    }

    /**
     * An entity can appear in several places, so every mirrored item and each of its ancestors is
     * shown, and the toggle state of each ancestor is recomputed.
     */
    private void selectItem(final List<DynamicEntityTreeItem> items) {
        for (final DynamicEntityTreeItem item : items) {
            // make child visible
            item.setVisible(true);
            DynamicEntityTreeItem parent = item.getParentItem();

            // make all parents visible
            while (parent != null) {
                parent.setVisible(true);
                parent.updateOpenCloseIconVisibility();
                parent = parent.getParentItem();
            }
        }
    }

    private void deselectEntityId(
        final EntityId id
    ) {
        final List<DynamicEntityTreeItem> list = _itemsByEntityId.get(id);

        if (list != null) {
            for (final DynamicEntityTreeItem i : list) {
                final boolean partOfFixedTree = i.isPartOfFixedTree();
                // Items on a fixed path stay visible; others are hidden and removed from the
                // parent's shown-children count.
                i.setVisible(partOfFixedTree);
                DynamicEntityTreeItem parent = i._parentItem;
                if (!partOfFixedTree && parent != null) {
                    parent._expandedChildItemCount--;
                }
                // Walks up to the root so every ancestor recomputes its toggle and expanded state.
                while (parent != null) {
                    parent.updateOpenCloseIconVisibility();
                    parent = parent._parentItem;
                }
            }
        }
    }
}
