package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;

import javax.annotation.Nonnull;

/**
 * A text box behaving like a combo box with a popup on focus or on key down.
 * 
 */
public abstract class AbstractTextBoxWithPopup extends TextBox
{
    /**
     * The internal popup panel which should be used to store and show the possible entries in
     */
    protected PopupPanel             _popup;

    /**
     * Used to prevent the popup from opening after a value from the popup was selected.
     */
    protected boolean                _allowPopupShow = false;

    /**
     * Create text box with popup and handlers.
     */
    public AbstractTextBoxWithPopup()
    {
        super();

        // The popup is created here, before any handler exists, so setupPopup() can fill it and
        // the handlers never see a null popup.
        _popup = new PopupPanel();
        _popup.setAutoHideEnabled(true);
        // Clicks on the text box itself do not count as outside clicks, so clicking the box does
        // not auto-hide the popup it is about to show.
        _popup.addAutoHidePartner(getElement());
        setupPopup(_popup);
        // Only checked when assertions are enabled; subclasses must give the popup a widget in
        // setupPopup().
        assert _popup.getWidget() != null : "setupPopup() have to call setWidget of the given popup!";

        final TextBoxWithPopupHandler handler = new TextBoxWithPopupHandler();
        addFocusHandler(handler);
        addClickHandler(handler);
        addKeyDownHandler(handler);
    }

    /**
     * Is the popup displaying the entries?
     * 
     * @return is the popup showing
     */
    public boolean isPopupShowing()
    {
        return _popup.isShowing();
    }

    /**
     * Setup the content of the popup.
     * 
     * @param popup
     *            the popup to setup
     */
    protected abstract void setupPopup(@Nonnull PopupPanel popup);

    /**
     * Update the text box when a value was chosen in the popup table.
     */
    protected abstract void updateTextBox();

    /**
     * Prepare the popup for displaying it. This may import filtering or adding elements to the
     * popup.
     */
    protected abstract void updatePopup();

    /**
     * Show the popup. Before showing it, the {@link #updatePopup()} method is called.
     * 
     * @see #updatePopup()
     */
    public void showPopup()
    {
        updatePopup();
        _popup.showRelativeTo(this);
    }

    /**
     * Hide the popup.
     */
    public void hidePopup()
    {
        _popup.hide();
    }

    /**
     * Prevent the popup from showing on focus.
     */

    protected void preventPopup()
    {
        // Blocks the focus handler now and reopens it only after the current event loop finishes,
        // so the focus caused by setFocus(true) in onPopupValueChange() does not reopen the popup.
        _allowPopupShow = false;
        Scheduler scheduler = Scheduler.get();
        scheduler.scheduleDeferred(new Scheduler.ScheduledCommand()
        {

            @Override
            public void execute()
            {
                _allowPopupShow = true;
            }
        });
    }

    /**
     * Update text box and close popup and prevent for opening popup on focus.
     */
    protected void onPopupValueChange()
    {
        // The order matters: the value is written first, the popup closed, showing blocked, and
        // only then focus returned, so the focus event finds _allowPopupShow false.
        updateTextBox();
        hidePopup();
        preventPopup();
        setFocus(true);
    }

    private final class TextBoxWithPopupHandler implements FocusHandler, ClickHandler, KeyDownHandler
    {

        @Override
        public void onClick(final ClickEvent event)
        {
            showPopup();
        }

        @Override
        public void onFocus(final FocusEvent event)
        {
            // _allowPopupShow starts false, so focus alone never opens the popup until
            // preventPopup() has run once and its deferred command has set it true.
            if (_allowPopupShow && !isPopupShowing())
            {
                showPopup();
            }
        }

        public void onKeyDown(final KeyDownEvent event)
        {
            final int keyCode = event.getNativeKeyCode();
            switch (keyCode)
            {
            // Keys that finish or leave the field close the popup; arrow down opens it, and all
            // other keys leave it as it is.
            case KeyCodes.KEY_ENTER:
            case KeyCodes.KEY_ESCAPE:
            case KeyCodes.KEY_TAB:
            case KeyCodes.KEY_UP:
                hidePopup();
                break;
            case KeyCodes.KEY_DOWN:
                showPopup();
                break;
            default:
            }
        }

    }
}
