/*
 * Renders a trail of crumbs as list items in an unordered list, with a " / " divider item placed
 * before every crumb except the first. Crumbs come from plain widgets, from strings, or from a
 * BreadCrumbViewData whose parents and then children are turned into link widgets. The GlobalId
 * overloads first fetch that data asynchronously through EntityMediator and only add crumbs when
 * the callback runs. The widget starts hidden, becomes visible once crumbs are added or cleared,
 * and is hidden again when the server answers with null. set clears the existing crumbs before
 * adding; the add overloads append.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.base.ListItem;
import com.github.gwtbootstrap.client.ui.base.UnorderedList;
import com.google.common.collect.Iterables;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.LinkUtil;
import de.braretix.onx.common.shared.model.EntityLink;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.shared.model.BreadCrumbLink;
import de.braretix.onx.container.shared.model.BreadCrumbViewData;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.Iterator;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Widget that shows a bread crumb navigation.
 */
@ParametersAreNonnullByDefault
public class BreadCrumbWidget extends Composite {

    private final UnorderedList _breadCrumbPanel = new UnorderedList();

    /**
     * Default constructor.
     */
    public BreadCrumbWidget() {
        initWidget(_breadCrumbPanel);
        addStyleName("just-breadcrumb clearfix");
        // Hidden until the first crumb or clear call, so an empty trail takes no room on the page.
        setVisible(false);
    }

    public void add(final Widget w) {
        setVisible(true);
        // The divider flag uses the count before inserting, and both items go at the end. With 0
        // children the crumb lands at index 0; with 1 child the divider lands at 1 and the crumb
        // at 2.
        insert(w, _breadCrumbPanel.getWidgetCount() > 0, getCurrentIndex());
    }

    public void add(final String s) {
        final Label label = new Label(s);
        // The tooltip repeats the text so the full wording shows on hover.
        label.setTitle(s);
        add(label);

    }

    public void add(final GlobalId itemId) {
        add(itemId, false);
    }

    /**
     * Replaces rather than appends, but the clear only happens inside the callback, so the old
     * crumbs stay visible until the response arrives.
     */
    public void set(final GlobalId itemId, final boolean lastLinkIsLabel) {
        add(itemId, lastLinkIsLabel, true);
    }

    public void add(final GlobalId itemId, final boolean lastLinkIsLabel) {
        add(itemId, lastLinkIsLabel, false);
    }

    public void add(final GlobalId itemId, final boolean lastLinkIsLabel, final boolean clearBeforeInsert) {
        // Sends the requested item together with the mediator's last changed entity id and current
        // layout entity id. The crumbs are added when the callback runs, not when this method
        // returns.
        EntityMediator.getInstance().breadcrumb(itemId, EntityMediator.getInstance().getLastChangedEntityId(),
                EntityMediator.getInstance().getCurrentLayoutEntityId(), new ErrorHandlingAsyncCallback<BreadCrumbViewData>() {

                    @Override
                    public void handleSuccess(final BreadCrumbViewData result) {
                        // A null result hides the whole widget, including any crumbs that were
                        // already shown.
                        if (result == null) {
                            setVisible(false);
                        } else {
                            addInternal(result, lastLinkIsLabel, clearBeforeInsert);
                        }

                    }
                });
    }

    public void add(final BreadCrumbViewData breadcrumb, final boolean lastLinkIsLabel) {
        addInternal(breadcrumb, lastLinkIsLabel, false);

    }

    /**
     * Parents are added before children, so the last link of the combined sequence is the last
     * child, or the last parent when there are no children.
     */
    private void addInternal(final BreadCrumbViewData breadcrumb, final boolean lastLinkIsLabel, final boolean clearBeforeInsert) {
        final List<BreadCrumbLink> parents = breadcrumb.getParents();
        if (clearBeforeInsert) {
            // clear also makes the widget visible.
            clear();
        }
        add(Iterables.concat(parents, breadcrumb.getChildren()), lastLinkIsLabel);
    }

    private int getCurrentIndex() {
        return _breadCrumbPanel.getWidgetCount();
    }

    /**
     * When insertSeparator is set, the divider takes insertBefore and the crumb shifts one place
     * to the right.
     */
    private void insert(final Widget w, final boolean insertSeparator, final int insertBefore) {
        int insertIndex = insertBefore;
        if (insertSeparator) {
            final ListItem divider = new ListItem(new Label(" / "));
            divider.addStyleName("breadcrumb-divider");
            _breadCrumbPanel.insert(divider, insertIndex);
            insertIndex++;
        }
        final ListItem breadcrumbItem = new ListItem(w);
        breadcrumbItem.addStyleName("breadcrumb-item");
        _breadCrumbPanel.insert(breadcrumbItem, insertIndex);
    }

    /**
     * Each link goes through add(Widget), which takes care of dividers and visibility.
     */
    private void add(final Iterable<BreadCrumbLink> links, final boolean lastLinkIsLabel) {
        final Iterator<BreadCrumbLink> iterator = links.iterator();
        while (iterator.hasNext()) {
            final Link link = iterator.next().getLink();
            // Only the final link loses its href, which makes it a crumb that does not navigate.
            // This changes the Link object inside the supplied view data.
            if (lastLinkIsLabel && !iterator.hasNext()) {
                link.setHref(null);
            }
            // Entity links that still have an href get a preview popup for their entity id. Other
            // links, including a final link stripped above, get the plain link widget.
            if (link.getHref() != null && link instanceof EntityLink) {
                add(PreviewPopupUtil.attachEntityPreviewPopup(LinkUtil.getLinkWidget(link, true, true), ((EntityLink) link).getEntityId()));
            } else {
                add(LinkUtil.getLinkWidget(link, true, true));
            }
        }
        // Runs even when links is empty, so an empty result still shows the widget.
        setVisible(true);
    }

    public void clear() {
        _breadCrumbPanel.clear();
        // After a clear the widget is visible even though it holds no crumbs.
        setVisible(true);
    }
}
