/*
 * Renders one node of an entity tree as a list item that holds a link or plain panel, an icon, a
 * label, a chevron toggle and a nested list of child items. Each item registers itself with the
 * owning DynamicEntityTreeWidget, which keeps every item for an entity id. Creating an item also
 * creates items for every child already present in its EntityTreeItem, so a whole subtree is built
 * at once. Collapsing hides children except those on the path to a fixed or current-layout entity.
 * Expanding either shows the loaded children or first fetches them from the server.
 */
package de.braretix.onx.hierarchy.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.base.ListItem;
import com.github.gwtbootstrap.client.ui.base.UnorderedList;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.presentation.client.ui.EntityIconCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * UI helper class that represents one entity item in an {@link DynamicEntityTreeWidget}.
 */
final class DynamicEntityTreeItem extends Composite {
    /**
     * Binder for the ListItem template; the fields below are filled when createAndBindUi runs.
     */
    private static final DynamicEntityTreeItemUIBinder UI_BINDER = GWT.create(DynamicEntityTreeItemUIBinder.class);
    @UiField
    UnorderedList _childPanels;
    /**
     * Provided fields are read by the binder, so they must be assigned before createAndBindUi is
     * called.
     */
    @UiField(provided = true)
    Panel _itemWidget;
    @UiField(provided = true)
    Widget _icon;
    @UiField
    Label _label;
    @UiField
    ListItem _listItem;
    @UiField
    JCIconOnlyAnchor _openCloseIcon;
    final EntityTreeItem _treeItem;
    final DynamicEntityTreeItem _parentItem;
    /**
     * Number of child items counted as shown; it is package-visible because the tree widget
     * decrements it when an item is deselected.
     */
    int _expandedChildItemCount;
    /**
     * Keyed by the model child, so rebuilding the child list reuses existing widgets and keeps
     * their expansion state; entries are never removed here.
     */
    private final LinkedHashMap<EntityTreeItem, DynamicEntityTreeItem> _childItems = Maps.newLinkedHashMap();
    private boolean _expanded = false;
    private boolean _loading = false;
    private boolean _openCloseIconAvailable = false;
    private final DynamicEntityTreeWidget _container;

    DynamicEntityTreeItem(
        @Nonnull
        final DynamicEntityTreeWidget container,
        @Nullable
        final DynamicEntityTreeItem parentItem,
        final EntityTreeItem myTreeItem
    ) {
        _container = container;
        _treeItem = myTreeItem;
        _parentItem = parentItem;
        // Registers before any child is built, so descendants created below are registered after
        // their parent.
        container._itemsByEntityId.put(myTreeItem.getId(), this);
        final EntityTreeItemData itemData = _treeItem.getData();
        final EntityInfo entity = itemData.getEntity();
        _icon = EntityIconCreator.DEFAULT.create(entity);
        // sets the _itemWidget field:
        _itemWidget = createItemWidget(itemData);
        initWidget(UI_BINDER.createAndBindUi(this));
        _label.setText(EntityUtils.getStartAtNamePrefix(entity) + entity.getName());
        _itemWidget.setTitle(entity.getName());
        // Builds the items for children already in the model; each child recursively builds its
        // own subtree.
        buildChildItem();
        // Starts collapsed, which hides every child that is not on a fixed path.
        setExpanded(false);
        updateOpenCloseIconVisibility();
    }

    @SuppressWarnings("unused") // Template method
    @UiHandler("_openCloseIcon")
    void onOpenIconClick(
        @Nonnull
        final ClickEvent e
    ) {
        // Clicks are ignored while a child request is pending or when there is nothing extra to
        // reveal.
        if (_openCloseIconAvailable && !_loading) {
            setExpanded(!_expanded);
        }
    }

    /**
     * A visible entity gets an anchor to its overview history token with a preview popup; an
     * invisible one gets a plain panel, so it shows but cannot be followed.
     */
    @Nonnull
    private static Panel createItemWidget(final EntityTreeItemData itemData) {
        if (itemData.getEntity().isVisible()) {
            final AnchorPanel link = new AnchorPanel();
            link.setTargetHistoryToken(EntityOverviewHandler.token(itemData.getEntity().getId()));
            PreviewPopupUtil.attachEntityPreviewPopup(link, itemData.getEntity().getId());
            return link;
        } else {
            return new FlowPanel();
        }
    }

    /**
     * Counts children on a fixed path, since contractAll keeps those shown anyway, and offers the
     * toggle only if the reported child count is larger. For example, 3 reported children with 1
     * fixed gives a toggle; 2 reported with 2 fixed gives none.
     */
    void updateOpenCloseIconVisibility() {
        int fixedChildrenCount = 0;
        if (!CollectionUtil.isEmpty(_treeItem.getChildren())) {
            for (final EntityTreeItem child : _treeItem.getChildren()) {
                if (isPartOfFixedTree(child)) {
                    fixedChildrenCount++;
                }
            }
        }
        _openCloseIconAvailable = _treeItem.getChildCount() > fixedChildrenCount;
        if (_openCloseIconAvailable) {
            // Recomputes the expanded flag from the shown-children counter against the reported
            // child count and collapses when that comparison fails.
            _expanded = _expandedChildItemCount > _treeItem.getChildCount();
            if (!_expanded) {
                contractAll();
            }
        }
        setOpenStyle();
    }

    /**
     * Re-adds child widgets in the model's sorted order after clearing the panel, creating items
     * only for children without one.
     */
    void buildChildItem() {
        _childPanels.clear();
        for (final EntityTreeItem e : _treeItem.getChildren()) {
            DynamicEntityTreeItem item = _childItems.get(e);
            if (item == null) {
                item = new DynamicEntityTreeItem(_container, this, e);
                _childItems.put(e, item);
            }
            _childPanels.add(item);
        }
    }

    /**
     * Resets the counter first; contractAll and expandAll then recount the children they leave
     * visible.
     */
    private void setExpanded(final boolean expanded) {
        _expandedChildItemCount = 0;
        if (!expanded) {
            contractAll();
        } else if (_treeItem.isChildLoaded()) {
            buildChildItem();
            expandAll();
        } else {
            // Hides the toggle and blocks clicks until the server answers.
            _loading = true;
            _openCloseIcon.setVisible(false);
            final ErrorHandlingAsyncCallback<ImmutableList<EntityTreeItemData>> entityTreeAsyncCallback = new ErrorHandlingAsyncCallback<ImmutableList<EntityTreeItemData>>() {

                @Override
                public void handleSuccess(final ImmutableList<EntityTreeItemData> result) {
                    // Marks children as loaded, so the next expand takes the direct branch without
                    // another request.
                    _treeItem.addAllLoadedChilds(result);
                    _loading = false;
                    buildChildItem();
                    expandAll();
                }
            };
            EntityMediator.getInstance().getDirectChildEntityTree(_treeItem.getId(), _container._treeEntityTypes, entityTreeAsyncCallback);

        }
    }

    /**
     * Fixed-path children stay visible and are counted, so a collapsed item can still show part of
     * its children.
     */
    private void contractAll() {
        _expanded = false;
        _expandedChildItemCount = 0;
        for (final EntityTreeItem e : _treeItem.getChildren()) {
            final DynamicEntityTreeItem i = _childItems.get(e);
            if (i != null) {
                if (!i.isPartOfFixedTree()) {
                    i.setVisible(false);
                } else {
                    i.setVisible(true);
                    _expandedChildItemCount++;
                }
            }
        }
        setOpenStyle();
    }

    boolean isPartOfFixedTree() {
        return isPartOfFixedTree(_treeItem);
    }

    /**
     * True if the entity is a fixed item, is the current layout entity, or has such an entity
     * among its loaded descendants, searched depth first.
     */
    private boolean isPartOfFixedTree(
        @Nonnull
        final EntityTreeItem treeItem
    ) {
        if (_container._fixedItems.contains(treeItem.getId())) {
            return true;
        }
        if (Objects.equal(EntityMediator.getInstance().getCurrentLayoutEntityId(), treeItem.getId())) {
            return true;
        }
        for (final EntityTreeItem child : treeItem.getChildren()) {
            if (isPartOfFixedTree(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows every child that has a built item and counts each one.
     */
    private void expandAll() {
        _expanded = true;
        _expandedChildItemCount = 0;
        setOpenStyle();
        for (final EntityTreeItem e : _treeItem.getChildren()) {
            final DynamicEntityTreeItem i = _childItems.get(e);
            if (i != null) {
                i.setVisible(true);
                _expandedChildItemCount++;
            }
        }
    }

    private void setOpenStyle() {
        // The chevron points down when expanded and right when collapsed.
        _openCloseIcon.setVisible(_openCloseIconAvailable);
        _openCloseIcon.setIcon(_expanded ? IconType.CHEVRON_DOWN : IconType.CHEVRON_RIGHT);
    }

    public DynamicEntityTreeItem getParentItem() {
        return _parentItem;
    }

    /**
     * Returns the live map; the tree widget uses it to find an existing child before adding one.
     */
    public Map<EntityTreeItem, DynamicEntityTreeItem> getChildItems() {
        return _childItems;
    }

    @UiTemplate("templates/DynamicEntityTreeItem.ui.xml")
    interface DynamicEntityTreeItemUIBinder extends UiBinder<ListItem, DynamicEntityTreeItem> {
    }

}
