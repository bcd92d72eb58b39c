/*
 * Builds the small page header as nested panels: _header holds the row _smallHeader, which holds
 * the breadcrumb slot and the icon panel, and subclasses append further rows to _header. The
 * breadcrumb slot holds a single widget, so each setBreadcrumb replaces the previous one, while
 * icons only accumulate.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;

/**
 * The small header: a first row with breadcrumb and icons; subclasses can add further rows below it
 * with {@link #addToHeader(Widget)}.
 */
public class SmallHeaderViewImpl extends Composite implements SmallHeaderView {

    private final FlowPanel _header = new FlowPanel();
    private final FlowPanel _smallHeader = new FlowPanel();
    private final SimplePanel _breadcrumb = new SimplePanel();
    private final FlowPanel _breadcrumbIcons = new FlowPanel();

    public SmallHeaderViewImpl() {
        _smallHeader.setStyleName("small-header");
        _breadcrumb.setStyleName("small-header-breadcrumb");
        _breadcrumbIcons.setStyleName("small-header-icons");
        _smallHeader.add(_breadcrumb);
        // The order of these adds fixes the layout: the breadcrumb comes first, then the icons,
        // then the row goes into the outer panel.
        _smallHeader.add(_breadcrumbIcons);
        _header.add(_smallHeader);
        initWidget(_header);
        // Called after initWidget, so the style lands on _header and replaces its earlier style
        // names.
        setStyleName("header");
    }

    @Override
    public void setBreadcrumb(@Nonnull final BreadCrumbWidget breadcrumb) {
        _breadcrumb.setWidget(breadcrumb);
    }

    @Override
    public void setBreadcrumb(@Nonnull final String breadcrumb) {
        // Wraps the text in a new one-entry BreadCrumbWidget and goes through the widget overload,
        // so both overloads fill the same slot.
        final BreadCrumbWidget widget = new BreadCrumbWidget();
        widget.add(breadcrumb);
        setBreadcrumb(widget);
    }

    @Override
    public void addBreadcrumbIcon(@Nonnull final IsWidget icon) {
        _breadcrumbIcons.add(icon);
    }

    /**
     * Adds a widget below the breadcrumb row.
     */
    protected void addToHeader(@Nonnull final Widget widget) {
        // Rows appear after the breadcrumb row, in the order they are added.
        _header.add(widget);
    }

    /**
     * Height of the breadcrumb row alone.
     */
    protected int getSmallHeaderOffsetHeight() {
        // Measures only the first row, without the rows added by addToHeader; a detached header
        // reports 0.
        return _smallHeader.getOffsetHeight();
    }
}
