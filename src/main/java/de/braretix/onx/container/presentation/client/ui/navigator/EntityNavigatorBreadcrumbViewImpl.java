/*
 * Renders the breadcrumb as a bootstrap unordered list inside a flow panel: one entry per
 * hierarchy item, followed by a link to the context entity's overview. The widget starts hidden
 * and becomes visible on the first rebuild. Each onContextChanged rebuilds the whole list unless
 * the context id and the hierarchy are unchanged. Hierarchy links open the hierarchy tab of the
 * navigator's own entity, with search parameters whose entity id is the clicked item and whose
 * context hierarchy is the ids before it.
 */
package de.braretix.onx.container.presentation.client.ui.navigator;

import com.github.gwtbootstrap.client.ui.base.ListItem;
import com.github.gwtbootstrap.client.ui.base.UnorderedList;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityNavigatorBreadcrumbViewImpl extends Composite implements EntityNavigatorBreadcrumbView {

    private final FlowPanel _container = new FlowPanel();

    private final UnorderedList _breadcrumbItems = new UnorderedList();

    private final EntityId _entityId;

    private final SearchParameters _searchParameters;

    @SuppressWarnings("null")

    private ContextHierarchyItem _contextEntity;

    /**
     * Null until the first onContextChanged; createBreadcrumbItems runs only after both fields are
     * set.
     */
    private ImmutableList<ContextHierarchyItem> _contextHierarchy;

    public EntityNavigatorBreadcrumbViewImpl(final EntityId entityId, final SearchParameters searchParameters) {
        _entityId = entityId;
        _searchParameters = searchParameters;

        _breadcrumbItems.addStyleName("entity-navigator-breadcrumb");

        _container.add(_breadcrumbItems);
        _container.addStyleName("entity-navigator-breadcrumb-container");

        initWidget(_container);

        setVisible(false);
    }

    private void createBreadcrumbItems() {
        _breadcrumbItems.clear();

        // Each link gets the ids before its own item as its hierarchy, because the list is built
        // before the current id is added. For hierarchy A, B, C this gives A [], B [A] and C [A,
        // B].
        final ImmutableList.Builder<EntityId> contextHierarchyForLink = ImmutableList.builder();
        for (final ContextHierarchyItem hierarchyItem : _contextHierarchy) {
            addBreadcrumbItem(hierarchyItem, contextHierarchyForLink.build());

            contextHierarchyForLink.add(hierarchyItem.getEntityId());
        }

        // The context entity always comes last and links to its own overview token, regardless of
        // its visible flag.
        final Hyperlink contextEntityLink =
                new Hyperlink(_contextEntity.getEntityName(), EntityOverviewHandler.token(_contextEntity.getEntityId()));
        contextEntityLink.setTitle(_contextEntity.getEntityName());
        addBreadcrumbWidget(contextEntityLink);


        // The constructor hid the widget until there is content; the first rebuild shows it.
        if (!isVisible()) {
            setVisible(true);
        }
    }

    private void addBreadcrumbItem(final ContextHierarchyItem hierarchyItem,
            final ImmutableList<EntityId> contextHierarchy) {
        final Widget widget;
        if (hierarchyItem.isVisible()) {
            // Keeps the navigator's entity and tab and changes only the search parameters, so the
            // breadcrumb stays on the same page while the context moves.
            final String historyToken =
                    EntityOverviewHandler.token(_entityId, StaticEntityTab.HIERARCHY,
                            _searchParameters.withEntityId(hierarchyItem.getEntityId()).withContextHierarchy(
                                    contextHierarchy));
            widget = new Hyperlink(hierarchyItem.getEntityName(), historyToken);
        } else {
            // unsichtbare Entitäten sind nicht anklickbar
            widget = new Label(hierarchyItem.getEntityName());
        }
        widget.setTitle(hierarchyItem.getEntityName());
        addBreadcrumbWidget(widget);
    }

    private void addBreadcrumbWidget(final Widget widget) {
        final ListItem item = new ListItem(widget);
        item.addStyleName("entity-navigator-breadcrumb-item");

        _breadcrumbItems.add(item);
    }

    @Override
    public void onContextChanged(final ContextHierarchyItem contextEntity,
            final ImmutableList<ContextHierarchyItem> contextHierarchy) {

        // The context item is compared by id only, so a changed name or visibility alone does not
        // redraw. On the first call both fields are null, the id comparison fails and the list is
        // built.
        final EntityId currentContextEntityId = _contextEntity != null ? _contextEntity.getEntityId() : null;
        if (contextEntity.getEntityId().equals(currentContextEntityId) && contextHierarchy.equals(_contextHierarchy)) {
            return;
        }

        _contextEntity = contextEntity;
        _contextHierarchy = contextHierarchy;

        createBreadcrumbItems();
    }
}
