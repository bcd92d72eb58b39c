/*
 * Renders profile options as buttons in one action panel inside a container. Plain options go
 * straight into the panel; extended options get the extended-action style and are placed before a
 * "more" button, which joins the panel with the first extended option. Clicking "more" toggles the
 * extended class on the panel and flips the caret icon.
 */
package de.braretix.onx.person.presentation.client.ui.component;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasAttachHandlers;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.design.client.util.CssClassUtil;

import javax.annotation.ParametersAreNonnullByDefault;

public final class ProfileOptionsButtonViewImpl extends AbstractProfileOptionsView {

    private final FlowPanel _container = new FlowPanel();
    private final FlowPanel _actionPanel = new FlowPanel();
    private IconType _moreButtonIcon = IconType.CARET_DOWN;
    /**
     * The more button is created up front but enters the panel only through addExtendedOption.
     */
    private final JCButton _moreButton = new JCButton(I18nMediator.BASIC_CONSTANTS.moreTabTitle(), _moreButtonIcon);

    public ProfileOptionsButtonViewImpl() {
        _actionPanel.addStyleName(CssClassUtil.asWellFormedAndNamespaced("action-container"));
        _container.add(_actionPanel);

        _moreButton.addStyleName("more-button");
        _moreButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                _actionPanel.getElement().toggleClassName("extended");
                // The icon field tracks the toggle: the first click goes from CARET_DOWN to
                // CARET_UP, the next click back again.
                _moreButtonIcon = _moreButtonIcon == IconType.CARET_DOWN ? IconType.CARET_UP : IconType.CARET_DOWN;
                _moreButton.setIcon(_moreButtonIcon);
            }
        });
    }

    @Override
    public Widget asWidget() {
        return _container;
    }

    @Override
    public HasAttachHandlers asHasAttachHandlers() {
        return _container;
    }

    @Override
    public void addLink(final IconType iconType, final String text, final String historyItem, final boolean extended) {
        // A null icon gives the text-only button.
        JCButton button = iconType != null ? new JCButton(text, iconType) : new JCButton(text);
        button.setTargetHistoryToken(historyItem);
        if (extended) {
            addExtendedOption(button);
        } else {
            _actionPanel.add(button);
        }
    }

    /**
     * New items go just before the "more" button so that it stays last. If the button is absent
     * (-1), they are appended. If it sits at index 0, they are inserted before it as well.
     */
    private int getInsertIndex() {
        // Example: with the panel [A, B, more], idx is 2, so a new option is inserted at 2, giving
        // [A, B, X, more].
        int idx = _actionPanel.getWidgetIndex(_moreButton);
        return idx >= 0 ? idx : _actionPanel.getWidgetCount();
    }

    @Override
    public void addLink(final IconType iconType, final String text, final ClickHandler handler, final String hint,
            boolean extended) {
        JCButton button = new JCButton(text, iconType, handler);
        JucoTooltip tooltip = new JucoTooltip(hint);
        tooltip.add(button);
        if (extended) {
            addExtendedOption(tooltip);
        } else {
            _actionPanel.add(tooltip);
        }
    }

    @Override
    public void addLink(final IconType iconType, final String text, final ClickHandler handler, boolean extended) {
        JCButton button = new JCButton(text, iconType, handler);
        if (extended) {
            addExtendedOption(button);
        } else {
            // Plain click options are also placed before the more button when it is present, so it
            // keeps its last place.
            _actionPanel.insert(button, getInsertIndex());
        }
    }

    @Override
    public int getOptionCount() {
        // Counts panel children, so a tooltip wrapper counts as one option, and the more button
        // counts too once an extended option has been added.
        return _actionPanel.getWidgetCount();
    }

    @ParametersAreNonnullByDefault
    private void addExtendedOption(final IsWidget widget) {
        widget.asWidget().addStyleName("extended-action");
        // Adding the more button before the index is computed means the first extended option
        // lands just before it rather than after it.
        if (_actionPanel.getWidgetIndex(_moreButton) == -1) {
            _actionPanel.add(_moreButton);
        }
        _actionPanel.insert(widget, getInsertIndex());
        _moreButton.setVisible(true);
    }

    @Override
    public void clearOptions() {
        // Clearing removes the more button as well; the next extended option puts it back.
        _actionPanel.clear();
    }

}
