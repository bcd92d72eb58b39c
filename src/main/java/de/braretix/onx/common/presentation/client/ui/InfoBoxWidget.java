/*
 * Box widget with a header that holds a label and a row of action widgets, plus a content panel,
 * all laid out by a UiBinder template. The setters replace what a slot holds, while the add
 * methods append to it. As a HasWidgets container it forwards add, remove, clear and iteration to
 * the content panel, so child widgets given in markup or added by callers land in the content area
 * and not in the header. Action widgets pass through one styling step before they are attached.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InfoBoxWidget extends Composite implements HasWidgets {

    @UiTemplate("templates/InfoBoxWidget.ui.xml")
    interface InfoBoxWidgetUIBinder extends UiBinder<HTMLPanel, InfoBoxWidget> {
    }

    private final static InfoBoxWidgetUIBinder UI_BINDER = GWT
            .create(InfoBoxWidgetUIBinder.class);

    /**
     * Filled by the template; it holds at most one label widget, since it is a SimplePanel and
     * setLabel clears it before adding.
     */
    @UiField
    SimplePanel _headerLabel;

    @UiField
    FlowPanel _actions;

    @UiField
    FlowPanel _content;

    @UiField
    HTMLPanel _header;

    public InfoBoxWidget() {
        initWidget(UI_BINDER.createAndBindUi(this));
    }

    /**
     * A null text clears the label instead of showing an empty Label.
     */
    public void setLabel(@Nullable final String labelText) {
        if (labelText == null) {
            setLabel((Widget) null);
        } else {
            setLabel(new Label(labelText));
        }
    }

    /**
     * Usable as a label child element in UiBinder markup; a null widget just empties the header
     * label slot.
     */
    @UiChild(tagname = "label")
    public void setLabel(@Nullable final Widget labelWidget) {
        _headerLabel.clear();
        if (labelWidget != null) {
            _headerLabel.add(labelWidget);
        }
    }

    public void clearLabel() {
        _headerLabel.clear();
    }

    /**
     * Overridden so the tooltip goes on the header label element rather than on the whole box.
     */
    @Override
    public void setTitle(final String title) {
        _headerLabel.setTitle(title);
    }

    /**
     * Null clears the content; any other text replaces all content with a single Label.
     */
    public void setContent(@Nullable final String content) {
        if (content == null) {
            setContent((Widget) null);
        } else {
            setContent(new Label(content));
        }
    }

    public void setContent(@Nullable final Widget content) {
        _content.clear();
        if (content != null) {
            _content.add(content);
        }
    }

    /**
     * Unlike setContent, this keeps the existing content and ignores null.
     */
    public void addContent(@Nullable final Widget widget) {
        if (widget != null) {
            _content.add(widget);
        }
    }

    public void addContentStyleName(final String styleName) {
        _content.addStyleName(styleName);
    }

    public void setContentStyleName(final String styleName) {
        // GWT's setStyleName replaces every style name on the content panel, including those set
        // in the template, whereas addContentStyleName only adds one.
        _content.setStyleName(styleName);
    }

    public void clearContent() {
        _content.clear();
    }

    /**
     * Clears all actions first, so a null argument leaves the action row empty.
     */
    public void setAction(@Nullable final Widget actionWidget) {
        _actions.clear();
        addAction(actionWidget);
    }

    @UiChild(tagname = "action")
    public void addAction(@Nullable final Widget action) {
        if (action != null) {
            applyActionStyling(action);
            _actions.add(action);
        }
    }

    @UiChild(tagname = "actionIcon")
    public void addActionIcon(@Nonnull final IconAnchor actionIcon) {
        // The null check still runs despite the annotation, so a null icon coming from markup is
        // skipped.
        if (actionIcon != null) {
            applyActionStyling(actionIcon);
            _actions.add(actionIcon);
        }
    }

    /**
     * Builds an icon link that navigates to the given history token when clicked, with the tooltip
     * as its title.
     */
    public void addActionIcon(@Nonnull final IconType iconType, @Nonnull final String targetHistoryToken,
                              @Nonnull final String tooltip) {
        final IconAnchor actionIcon = new IconAnchor();
        actionIcon.setIcon(iconType);
        applyActionStyling(actionIcon);
        actionIcon.setTargetHistoryToken(targetHistoryToken);
        actionIcon.setTitle(tooltip);
        _actions.add(actionIcon);
    }

    /**
     * Every action gets the actionsItem and app-hover-color classes, and icon anchors also get
     * jc-icon-anchor. Example: a plain Button passed to addAction receives two classes, while an
     * IconAnchor receives three.
     */
    private void applyActionStyling(@Nonnull final Widget actionIcon) {
        if (actionIcon instanceof IconAnchor) {
            actionIcon.addStyleName("jc-icon-anchor");
        }
        actionIcon.addStyleName("actionsItem");
        actionIcon.addStyleName("app-hover-color");
    }

    /**
     * Same as the history-token variant, but runs the click handler instead of navigating.
     */
    public void addActionIcon(@Nonnull final IconType iconType, @Nonnull final ClickHandler clickHandler,
                              @Nonnull final String tooltip) {
        final IconAnchor actionIcon = new IconAnchor();
        actionIcon.setIcon(iconType);
        applyActionStyling(actionIcon);
        actionIcon.addClickHandler(clickHandler);
        actionIcon.setTitle(tooltip);
        _actions.add(actionIcon);
    }

    public void clearActions() {
        _actions.clear();
    }

    /**
     * Goes to the content panel, so add and setContent work on the same children.
     */
    @Override
    public void add(final Widget w) {
        _content.add(w);
    }

    @Override
    public void clear() {
        _content.clear();
    }

    @Override
    public Iterator<Widget> iterator() {
        return _content.iterator();
    }

    @Override
    public boolean remove(final Widget w) {
        return _content.remove(w);
    }

    public void setContentVisible(final boolean visible) {
        _content.setVisible(visible);
    }

    public boolean isContentVisible() {
        return _content.isVisible();
    }

    public void setHeaderVisible(final boolean visible) {
        _header.setVisible(visible);
    }

    /**
     * Extra header widgets are appended to the template's header panel after what it already
     * holds.
     */
    public void addExtraHeader(@Nonnull final IsWidget w) {
        _header.add(w);
    }

    public void removeExtraHeader(@Nonnull final IsWidget w) {
        _header.remove(w);
    }

    @Nonnull
    public HasWidgets getContentPanel() {
        return _content;
    }
}
