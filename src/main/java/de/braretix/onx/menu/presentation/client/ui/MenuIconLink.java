/*
 * Builds one menu entry as a list item holding a row (toggle, icon anchor, extra icons) and a
 * nested list for child links. One expanded flag drives the child list's visibility, the toggle's
 * caret and the item's "expanded" class. The constructor applies the start state last; after that,
 * every change goes through updateExpanded or setHasChildren.
 */
package de.braretix.onx.menu.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.base.ListItem;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A link of the left menu: an icon and a text, followed by further icons (e.g. read markers), and
 * its child links below it. A link with children has a toggle that expands or collapses them,
 * unless it is {@link ExpandStatus#ALWAYS_EXPANDED}.
 */
public class MenuIconLink extends Composite implements HasMenuIconLinks, HasText {

    private static final String EXPANDED_STYLE = "expanded";

    private final ListItem _item = new ListItem();

    private final FlowPanel _iconWrapper = new FlowPanel();

    private final IconAnchor _anchor = new IconAnchor();

    private final FlowPanel _icons = new FlowPanel();

    private final NavList _children = new NavList();

    /**
     * This caret anchor flips the expanded flag. It is hidden when there are no children or when
     * the link is always expanded.
     */
    private final JCIconOnlyAnchor _toggle;

    private final boolean _alwaysExpanded;

    private boolean _expanded;

    /**
     * A link to a history token.
     */
    public MenuIconLink(@Nonnull final IconType icon, @Nonnull final String label, @Nonnull final String token,
            @Nonnull final ExpandStatus expandStatus, final boolean hasChildren) {
        this(icon, label, expandStatus, hasChildren);
        setTargetHistoryToken(token);
    }

    /**
     * A link whose target is set later ({@link #setHref(String)} or
     * {@link #setTargetHistoryToken(String)}).
     */
    public MenuIconLink(@Nonnull final IconType icon, @Nonnull final String label,
            @Nonnull final ExpandStatus expandStatus, final boolean hasChildren) {
        _alwaysExpanded = expandStatus == ExpandStatus.ALWAYS_EXPANDED;
        // DEFAULT and COLLAPSED start collapsed and EXPANDED starts expanded. ALWAYS_EXPANDED sets
        // both flags to true.
        _expanded = _alwaysExpanded || expandStatus == ExpandStatus.EXPANDED;

        _anchor.setIcon(icon);
        _anchor.addStyleName("menu-icon-link-anchor");
        setTextAndTitle(label);

        // The toggle starts with the right caret; updateExpanded at the end of the constructor
        // swaps it for the down caret when the link starts expanded. preventDefault keeps the
        // click from acting as a link.
        _toggle = new JCIconOnlyAnchor(IconType.CARET_RIGHT, event -> {
            setExpanded(!_expanded);
            event.preventDefault();
        });
        _toggle.addStyleName("menu-icon-link-toggle");

        _icons.addStyleName("menu-icon-link-icons");
        _iconWrapper.addStyleName("menu-icon-link-wrapper");
        // The order of adding sets the order in the row: toggle first, then the labelled anchor,
        // then the extra icons.
        _iconWrapper.add(_toggle);
        _iconWrapper.add(_anchor);
        _iconWrapper.add(_icons);

        _children.addStyleName("menu-icon-link-children");

        _item.addStyleName("menu-icon-link");
        _item.add(_iconWrapper);
        _item.add(_children);
        initWidget(_item);

        // These calls run after every part exists, so the toggle and the child list show the start
        // state from the first render.
        setHasChildren(hasChildren);
        updateExpanded();
    }

    @Override
    public void addMenuIconLink(@Nonnull final MenuIconLink menuIconLink) {
        // Adding a child marks the link as having children even if it was built with hasChildren
        // false, which also shows the toggle unless the link is always expanded.
        _children.add(menuIconLink);
        setHasChildren(true);
    }

    /**
     * Adds an icon behind the text.
     */
    public void addIcon(@Nonnull final IsWidget icon) {
        _icons.add(icon);
    }

    public void addIconWrapperStyleName(@Nonnull final String styleName) {
        _iconWrapper.addStyleName(styleName);
    }

    public void setIconVisible(final boolean visible) {
        // With a flag, setStyleName adds the class when the icon is hidden and removes it when the
        // icon is shown; the icon itself stays set on the anchor.
        _anchor.setStyleName("menu-icon-link-no-icon", !visible);
    }

    /**
     * @return whether the child links are shown
     */
    public boolean isExpanded() {
        return _expanded;
    }

    public void setExpanded(final boolean expanded) {
        // A request to collapse an always-expanded link is ignored: setExpanded(false) still
        // leaves _expanded true.
        _expanded = _alwaysExpanded || expanded;
        updateExpanded();
    }

    @Override
    public String getText() {
        return _anchor.getText();
    }

    @Override
    public void setText(@Nullable final String text) {
        _anchor.setText(text);
    }

    public void setTextAndTitle(@Nullable final String text) {
        setText(text);
        _anchor.setTitle(text);
    }

    public void setTargetHistoryToken(@Nonnull final String token) {
        _anchor.setTargetHistoryToken(token);
    }

    public void setHref(@Nonnull final String href) {
        _anchor.setHref(href);
    }

    public void setTarget(@Nonnull final String target) {
        _anchor.setTarget(target);
    }

    private void setHasChildren(final boolean hasChildren) {
        // The has-children class follows the flag alone, while the toggle also needs the link to
        // be collapsible.
        _toggle.setVisible(hasChildren && !_alwaysExpanded);
        _item.setStyleName("has-children", hasChildren);
    }

    private void updateExpanded() {
        _children.setVisible(_expanded);
        _toggle.setIcon(_expanded ? IconType.CARET_DOWN : IconType.CARET_RIGHT);
        _item.setStyleName(EXPANDED_STYLE, _expanded);
    }
}
