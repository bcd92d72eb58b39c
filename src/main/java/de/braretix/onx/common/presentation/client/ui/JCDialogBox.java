package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.model.DeactivatableDialogBoxType;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Dialog box with a custom caption, a close icon, a content row and an optional button row,
 * optionally offering a "do not show again" checkbox for a deactivatable dialog type.
 */
public class JCDialogBox extends DialogBox implements NoActionCloseCallback, DialogBoxView {

    @UiTemplate("templates/JCDialogBoxCaption.ui.xml")
    interface JCDialogBoxCaptionUiBinder extends UiBinder<HTMLPanel, JCDialogBoxCaption> {
    }

    private static final JCDialogBoxCaptionUiBinder UI_BINDER = GWT.create(JCDialogBoxCaptionUiBinder.class);

    private static final String DIALOGBOXSTYLE_DEFAULT = "jc-dialogbox";

    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

    private static final int MIN_POPUP_POSITION_IN_PX = 20;

    public enum Size {
        DEFAULT(""), UNRESTRICTED("unrestricted");

        private final String _cssClass;

        private Size(@Nonnull final String cssClass) {
            _cssClass = cssClass;
        }

        @Nonnull
        public String getCssClass() {
            return _cssClass;
        }
    }

    protected FlowPanel _buttonPanel;

    protected final SimplePanel _contentPanel = new SimplePanel();

    protected DeactivatableDialogBoxType _deactivatableDialogBoxType;
    protected Widget _content = null;
    protected final FlexTable _container = new FlexTable();
    protected final InlineCheckBox _deactivateDialogBoxCheckBox;

    protected final JCClosePopupIcon _closeIcon;
    protected final Size _size;

    /**
     * @param autoHide
     *            Whether clicking outside of the dialog should dismiss the
     *            dialog. This behavior is undesirable for modal dialogs, and so
     *            you should almost always pass <code>false</code> for this
     *            value.
     * @param modal
     *            Whether this dialog box should be modal.
     */
    public JCDialogBox(final boolean autoHide, final boolean modal, @Nullable final String headingText, @Nonnull final Size size) {
        // The caption must be passed to the superclass here, because getCaption casts it back to
        // JCDialogBoxCaption and setAction below depends on that type.
        super(autoHide, modal, new JCDialogBoxCaption());
        _size = size;
        _closeIcon = new JCClosePopupIcon(this);
        // setAction clears the caption's action panel first, so the close icon is the only action
        // after construction.
        getCaption().setAction(_closeIcon);

        _deactivateDialogBoxCheckBox = new InlineCheckBox(BASIC.doNotShowThisMessageAgain());
        // The handler saves the choice only while a deactivatable type is set; a null event value
        // is stored as not deactivated.
        _deactivateDialogBoxCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(final ValueChangeEvent<Boolean> event) {
                if (_deactivatableDialogBoxType != null) {
                    LoginManagerImpl.getInstance().setDialogBoxTypeDeactivated(_deactivatableDialogBoxType,
                            event.getValue() != null ? event.getValue() : false);
                }
            }
        });
        // Starts unchecked; setContent later loads the stored state for the current type.
        _deactivateDialogBoxCheckBox.setValue(Boolean.FALSE);

        if (headingText != null) {
            setText(headingText);
        }
        _container.setStyleName(DIALOGBOXSTYLE_DEFAULT);
        // Container rows are used by position: row 1 holds the content, row 2 the button panel,
        // and footers go after the last existing row.
        setWidget(_container);

        if (modal) {
            // always use glass if modal
            setGlassEnabled(true);
        }

        // Runs after setWidget, so the size class goes on the popup element itself; DEFAULT has an
        // empty class and adds nothing.
        applySize();

        _contentPanel.setStyleName("db_content");
        _container.setWidget(1, 0, _contentPanel);

    }

    /**
     * @param autoHide
     *            Whether clicking outside of the dialog should dismiss the
     *            dialog. This behavior is undesirable for modal dialogs, and so
     *            you should almost always pass <code>false</code> for this
     *            value.
     * @param modal
     *            Whether this dialog box should be modal.
     */
    public JCDialogBox(final boolean autoHide, final boolean modal, @Nullable final String headingText) {
        this(autoHide, modal, headingText, Size.DEFAULT);
    }

    /**
     * @param autoHide
     *            Whether clicking outside of the dialog should dismiss the
     *            dialog. This behavior is undesirable for modal dialogs, and so
     *            you should almost always pass <code>false</code> for this
     *            value.
     * @param modal
     *            Whether this dialog box should be modal.
     */
    public JCDialogBox(final boolean autoHide, final boolean modal, @Nonnull final Size size) {
        this(autoHide, modal, null, size);
    }

    /**
     * @param autoHide
     *            Whether clicking outside of the dialog should dismiss the
     *            dialog. This behavior is undesirable for modal dialogs, and so
     *            you should almost always pass <code>false</code> for this
     *            value.
     * @param modal
     *            Whether this dialog box should be modal.
     */
    public JCDialogBox(final boolean autoHide, final boolean modal) {
        this(autoHide, modal, null, Size.DEFAULT);
    }

    /**
     * Calls the JCDialogBox(boolean, boolean) constructor with default values.
     * 
     * @param autoHide
     */
    public JCDialogBox(final boolean autoHide) {
        this(autoHide, true);
    }

    /**
     * Calls the JCDialogBox(boolean, boolean) constructor with default values.
     */
    public JCDialogBox() {
        this(false);
    }

    /**
     * Calls the
     *
     * JCDialogBox(boolean, boolean, String) constructor with default values and
     * a given caption.
     * 
     * @param headingLabel
     */
    public JCDialogBox(@Nullable final String headingLabel) {
        this(false, true, headingLabel, Size.DEFAULT);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.google.gwt.user.client.ui.DialogBox#getCaption()
     */
    @Override
    public JCDialogBoxCaption getCaption() {
        return (JCDialogBoxCaption) super.getCaption();
    }

    @Override
    public void hideWithoutAction() {
        hide();
    }

    /**
     * Sets the panel's content widget. You can update the content widget and
     * then call {@link #center()} to respond to the content's new size.
     * 
     * @param newcontent
     *            the new content widget, or <code>null</code> to remove the
     *            existing content.
     */
    @Override
    public void setContent(final IsWidget newcontent) {
        // The old content is always detached first, so passing null only clears the dialog.
        if (_content != null) {
            _content.removeFromParent();
            _content = null;
        }
        if (newcontent != null) {
            // With a deactivatable type, the content is wrapped in a two-row grid with the
            // checkbox below it. The checkbox is refreshed from the stored state every time
            // content is set.
            if (_deactivatableDialogBoxType != null) {
                final Grid contentGrid = new Grid(2, 1);
                contentGrid.setWidget(0, 0, newcontent);
                contentGrid.setWidget(1, 0, _deactivateDialogBoxCheckBox);
                _deactivateDialogBoxCheckBox
                        .setValue(LoginManagerImpl.getInstance().isDialogBoxTypeDeactivated(_deactivatableDialogBoxType) ? Boolean.TRUE : Boolean.FALSE);
                _content = contentGrid;
            } else {
                _content = newcontent.asWidget();
            }
            // The "content" style goes on the wrapper grid when there is one, not on the caller's
            // widget.
            addContentStyle("content");
            _contentPanel.setWidget(_content);
        }
    }

    public void addContentStyle(final String styleName) {
        if (_content != null) {
            _content.addStyleName(styleName);
        }
    }

    public void setFooter(final Widget newcontent) {
        // Appends a new row each call, so calling it twice adds two footers rather than replacing
        // the first.
        _container.setWidget(_container.getRowCount(), 0, newcontent);
    }

    /**
     * The button panel is created lazily at row 2 on the first call, even when the button is null.
     */
    public void addButton(final JCButton button) {
        if (_buttonPanel == null) {
            _buttonPanel = new FlowPanel();
            _buttonPanel.addStyleName("buttonPanel");
            _container.setWidget(2, 0, _buttonPanel);
        }
        // remove "last" style from current last button
        if (_buttonPanel.getWidgetCount() > 0) {
            final Widget previous = _buttonPanel.getWidget(_buttonPanel.getWidgetCount() - 1);
            previous.removeStyleDependentName("last");
        }
        if (button != null) {
            _buttonPanel.add(button);
            button.addStyleDependentName("last");
        }
    }

    /**
     * Tracks visibility as this class sees it: set by the show methods and cleared by both hide
     * overloads. Other paths to show or hide do not update it.
     */
    private boolean _shown = false;

    @Override
    public void hide() {
        _shown = false;
        super.hide();
    }

    @Override
    public void hide(final boolean autoClosed) {
        _shown = false;
        super.hide(autoClosed);
    }

    @Override
    public void show() {
        // Shows first so the offset sizes are measured. The dialog is then centred within the
        // scrolled viewport, and a negative position is clamped to 20 px.
        superShow();
        _shown = true;
        // Example: scroll 0, client width 800 and dialog width 1000 give left -100, which is
        // replaced by 20.
        final int left = Window.getScrollLeft() + (Window.getClientWidth() - getOffsetWidth()) / 2;
        final int top = Window.getScrollTop() + (Window.getClientHeight() - getOffsetHeight()) / 2;
        setPopupPosition(left > 0 ? left : MIN_POPUP_POSITION_IN_PX, top > 0 ? top : MIN_POPUP_POSITION_IN_PX);
    }

    private void superShow() {
        ShowPopupUtils.showPopupAction(this, _container, new ShowPopupUtils.ShowPopupCallback() {

            @Override
            public void action() {
                JCDialogBox.super.show();
            }
        });
    }

    /**
     * Positions before showing, so the dialog does not appear at its old place first.
     */
    public void show(final int left, final int top) {
        setPopupPosition(left, top);
        superShow();
        _shown = true;
    }

    @Override
    public void center() {
        final int clientHeight = Window.getClientHeight();
        final int clientWidth = Window.getClientWidth();
        final int offsetWidth = getOffsetWidth();
        final int offsetHeight = getOffsetHeight();
        // While showing, it re-centres only if the dialog fits the window in both directions; an
        // oversized dialog keeps its position so its top stays reachable.
        if (!isShowing() || clientHeight > offsetHeight && clientWidth > offsetWidth) {
            ShowPopupUtils.showPopupAction(this, _container, new ShowPopupUtils.ShowPopupCallback() {

                @Override
                public void action() {
                    JCDialogBox.super.center();
                }
            });
        }
    }

    /**
     * @return true, if the dialog has been shown, false, if the dialog has been
     *         hidden because of a deactivated deactivatable dialog box type
     */
    public boolean showIfNotDeactivated() {
        // Returns false only when a type is set and the user has deactivated it.
        if (_deactivatableDialogBoxType == null) {
            show();
            return true;
        }
        if (LoginManagerImpl.getInstance().isDialogBoxTypeDeactivated(_deactivatableDialogBoxType)) {
            return false;
        }
        show();
        return true;
    }

    @Override
    public void setPopupPositionAndShow(final PopupPanel.PositionCallback callback) {
        ShowPopupUtils.showPopupAction(this, _container, new ShowPopupUtils.ShowPopupCallback() {

            @Override
            public void action() {
                JCDialogBox.super.setPopupPositionAndShow(callback);
            }
        });
    }

    public boolean isShown() {
        return _shown;
    }

    /**
     * Re-applies the current content so the checkbox wrapper is added. Note that _content may
     * already be a wrapper grid at this point.
     */
    public void setDeactivatableDialogBoxType(final DeactivatableDialogBoxType deactivatableDialogBoxType) {
        _deactivatableDialogBoxType = deactivatableDialogBoxType;
        // re-apply the current content so the deactivation checkbox is taken into account
        setContent(_content);
    }

    public DeactivatableDialogBoxType getDeactivatableDialogBoxType() {
        return _deactivatableDialogBoxType;
    }

    @Override
    @Deprecated
    public void addStyleName(final String style) {
        super.addStyleName(style);
    }

    /**
     * Mouse wheel and scrollbar clicks are consumed so they do not count as outside clicks that
     * would close an auto-hide dialog. Canceled events and events without a native event are
     * passed straight through.
     */
    @Override
    protected void onPreviewNativeEvent(final Event.NativePreviewEvent previewEvent) {
        // consume mouse wheel and scrollbar click events so they don't close the dialog
        if (previewEvent.isCanceled() || previewEvent.getNativeEvent() == null) {
            super.onPreviewNativeEvent(previewEvent);
            return;
        }

        final Event event = Event.as(previewEvent.getNativeEvent());

        if (event.getTypeInt() == Event.ONMOUSEWHEEL || isScrollbarClickEvent(event)) {
            previewEvent.consume();
        }

        super.onPreviewNativeEvent(previewEvent);

    }

    /**
     * A press whose target is the HTML root element is treated as a click on the page scrollbar.
     */
    private boolean isScrollbarClickEvent(@Nonnull final Event event) {
        // is click event?
        if (event.getTypeInt() != Event.ONMOUSEDOWN && event.getTypeInt() != Event.ONCLICK && event.getTypeInt() != Event.ONTOUCHSTART) {
            return false;
        }
        // clicked on a HTML element?
        if (!Element.is(event.getEventTarget())) {
            return false;
        }
        final Element element = Element.as(event.getEventTarget());

        return "HTML".equals(element.getTagName());
    }

    private void applySize() {
        final String cssClassString = getSize().getCssClass();
        if (ClientStringUtil.hasText(cssClassString)) {
            getElement().addClassName(cssClassString);
        }
    }

    @Nonnull
    protected Size getSize() {
        return _size;
    }

    @ParametersAreNonnullByDefault
    public static class JCDialogBoxCaption extends FocusPanel implements Caption {

        @UiField
        HTML _text;

        @UiField
        FlowPanel _actions;

        public JCDialogBoxCaption() {
            add(UI_BINDER.createAndBindUi(this));
        }

        /**
         * Replaces all actions; a null action leaves the action panel empty.
         */
        private void setAction(@Nullable final Widget action) {
            _actions.clear();
            if (action != null) {
                _actions.add(action);
            }
        }

        public void addAction(final Widget action) {
            _actions.add(action);
        }

        public void clearActions() {
            _actions.clear();
        }

        @Override
        public String getHTML() {
            return _text.getHTML();
        }

        @Override
        public void setHTML(final String html) {
            _text.setHTML(html);
        }

        @Override
        public String getText() {
            return _text.getText();
        }

        @Override
        public void setText(final String text) {
            _text.setText(text);
        }

        @Override
        public void setHTML(final SafeHtml html) {
            _text.setHTML(html);
        }
    }

    public void setCloseIconVisible(final boolean visible) {
        _closeIcon.setVisible(visible);
    }

    @Override
    public void setHeadline(final String headline) {
        setText(headline);
    }
}
