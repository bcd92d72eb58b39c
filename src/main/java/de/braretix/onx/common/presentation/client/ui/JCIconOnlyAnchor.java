/*
 * Builds an anchor element from a UiBinder template, appends a gwt-bootstrap Icon inside it, and
 * exposes href, target, enabled state, focus and click and mouse-down handling on that one
 * element. The no-argument constructor binds the template, attaches the icon and sets a do-nothing
 * href. The other constructors chain onto it and add an icon type, a click handler or a history
 * token, and a title. The enabled state is kept as the element's "disabled" property, and
 * onBrowserEvent reads it to drop clicks while the anchor is disabled.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.base.HasHref;
import com.github.gwtbootstrap.client.ui.base.HasIcon;
import com.github.gwtbootstrap.client.ui.constants.BaseIconType;
import com.github.gwtbootstrap.client.ui.constants.IconPosition;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.impl.FocusImpl;

import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * An icon-only anchor, which acts as anchor, has actions, a title and no text at all.
 */
public class JCIconOnlyAnchor extends Widget

        implements HasIcon, HasHref, HasClickHandlers, HasEnabled, Focusable, HasMouseDownHandlers {
    private static final String HREF_ATTRIBUTE = "href";
    private static final String TARGET_ATTRIBUTE = "target";
    private static final String TOKEN_SIGN = "#";
    private static final FocusImpl FOCUS_IMPL = FocusImpl.getFocusImplForWidget();
    private static final JCIconOnlyAnchorUIBinder UI_BINDER = GWT.create(JCIconOnlyAnchorUIBinder.class);
    /**
     * Created once per anchor; its element is appended in the constructor, so later icon setters
     * change the visible icon in place.
     */
    private final Icon _icon = new Icon();

    public JCIconOnlyAnchor() {
        // setElement has to run first, because every later call here works on getElement().
        setElement(UI_BINDER.createAndBindUi(this));
        DOM.appendChild(getElement(), _icon.getElement());
        // Constructors that take a history token overwrite this href right after.
        setEmptyHref();
    }

    public JCIconOnlyAnchor(@Nonnull final IconType iconType) {
        this();
        setIcon(iconType);
    }

    public JCIconOnlyAnchor(@Nonnull final IconType iconType, @Nonnull final ClickHandler clickHandler) {
        this(iconType);
        addClickHandler(clickHandler);
    }

    public JCIconOnlyAnchor(@Nonnull final IconType iconType, @Nonnull final ClickHandler clickHandler, @Nonnull final String title) {
        this(iconType, clickHandler);
        setTitle(title);
    }

    public JCIconOnlyAnchor(@Nonnull final IconType iconType, @Nonnull final String targetHistoryToken) {
        this(iconType);
        setTargetHistoryToken(targetHistoryToken);
    }

    public JCIconOnlyAnchor(@Nonnull final IconType iconType, @Nonnull final String targetHistoryToken, @Nonnull final String title) {
        this(iconType, targetHistoryToken);
        setTitle(title);
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    public void setStyleName(final String style) {
        // delegate to addStyleName so existing styles are kept
        addStyleName(style);
    }

    @Override
    public void setIcon(final IconType type) {
        // A null type is ignored, so the previously set icon stays.
        if (type != null) {
            _icon.setType(type);
        }
    }

    @Override
    public void setIconSize(final IconSize size) {
        _icon.setIconSize(size);
    }

    @Override
    public void setHref(final String href) {
        getElement().setAttribute(HREF_ATTRIBUTE, href);
    }

    @Override
    public String getHref() {
        return getElement().getAttribute(HREF_ATTRIBUTE);
    }

    public void setTarget(final String target) {
        getElement().setAttribute(TARGET_ATTRIBUTE, target);
    }

    public String getTarget() {
        return getElement().getAttribute(TARGET_ATTRIBUTE);
    }

    @Override
    public void setTargetHistoryToken(final String targetHistoryToken) {
        // For example, token "settings" gives the href "#settings".
        setHref(TOKEN_SIGN + targetHistoryToken);
    }

    @Override
    public String getTargetHistoryToken() {
        // Takes the text between the first and second '#': "#settings" splits into ["",
        // "settings"] and gives "settings", and "#a#b" gives "a". The href must contain '#'
        // followed by text, because with no '#' the array has one element and index 1 throws
        // ArrayIndexOutOfBoundsException.
        return getHref().split(TOKEN_SIGN)[1];
    }

    /**
     * Set wrapper href to "javascript:;". This is useful if you don't want the href to do anything, but you don't want the clicks to be ignored.
     */
    public void setEmptyHref() {
        setHref("javascript:;");
    }

    @Override
    public HandlerRegistration addClickHandler(final ClickHandler handler) {
        // addDomHandler sinks click events on the element, so they reach the handler through
        // onBrowserEvent below, where the enabled check can stop them.
        return addDomHandler(handler, ClickEvent.getType());
    }

    @Override
    public boolean isEnabled() {
        // An unset or false "disabled" property counts as enabled.
        return !getElement().getPropertyBoolean("disabled");
    }

    @Override
    public void setEnabled(final boolean enabled) {
        getElement().setPropertyBoolean("disabled", !enabled);
    }

    @Override
    public void onBrowserEvent(final Event event) {
        switch (DOM.eventGetType(event)) {
        case Event.ONCLICK:
            // While disabled, the click is not passed to Widget's dispatch, so no click handler
            // runs; mouse-down and other events still go through the default branch.
            if (isEnabled()) {
                super.onBrowserEvent(event);
            }
            break;
        default:
            super.onBrowserEvent(event);
            break;
        }
    }

    @Override
    public int getTabIndex() {
        return FOCUS_IMPL.getTabIndex(getElement());
    }

    @Override
    public void setAccessKey(final char key) {
        // Concatenating with "" turns the char into a one-character string.
        getElement().setPropertyString("accessKey", "" + key);
    }

    @Override
    public void setFocus(final boolean focused) {
        // FocusImpl supplies the browser-specific focus and blur for the element.
        if (focused) {
            FOCUS_IMPL.focus(getElement());
        } else {
            FOCUS_IMPL.blur(getElement());
        }
    }

    @Override
    public void setTabIndex(final int index) {
        FOCUS_IMPL.setTabIndex(getElement(), index);
    }

    public void setBaseIcon(final BaseIconType type) {
        _icon.setBaseType(type);
    }

    public void setCustomIconStyle(final String customIconStyle) {
        _icon.addStyleName(customIconStyle);
    }

    public void setIconPosition(final IconPosition position) {
    }

    @Override
    public HandlerRegistration addMouseDownHandler(final MouseDownHandler handler) {
        return addDomHandler(handler, MouseDownEvent.getType());
    }

    @UiTemplate("templates/JCIconOnlyAnchor.ui.xml")
    interface JCIconOnlyAnchorUIBinder extends UiBinder<AnchorElement, JCIconOnlyAnchor> {
    }
}
