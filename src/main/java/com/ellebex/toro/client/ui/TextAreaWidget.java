/*
 * Provides a TextArea that keeps its text no longer than a maximum length. Key-up, change and
 * paste events all lead to onChange, which cuts the text through setText when it is too long.
 * setText keeps the cursor and scroll position and focuses the area.
 */
package com.ellebex.toro.client.ui;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.TextArea;

public class TextAreaWidget extends TextArea implements KeyUpHandler, ChangeHandler {

    /**
     * Integer.MAX_VALUE means no limit for the no-argument and size-only constructors.
     */
    private int _maxLength = Integer.MAX_VALUE;

    public TextAreaWidget() {
        super();
        addListeners();
    }

    public TextAreaWidget(final int maxLength) {
        super();
        addListeners();
        setMaxLength(maxLength);
    }

    public TextAreaWidget(final int w, final int h) {
        super();
        addListeners();
        setVisibleLines(h);
        setCharacterWidth(w);
    }

    public TextAreaWidget(final int w, final int h, final int maxLength) {
        this(w, h);
        setMaxLength(maxLength);
    }

    public int getMaxLength() {
        return _maxLength;
    }

    public void setMaxLength(final int maxLength) {
        _maxLength = maxLength;
    }

    /**
     * Uses TextArea's setText, not the override, so the empty initial text neither goes through
     * truncation nor takes focus.
     */
    private void addListeners() {
        super.setText("");
        addChangeHandler(this);
        addKeyUpHandler(this);
        addPasteListener(this, getElement());
    }

    /**
     * The 1 ms timeout lets the browser insert the pasted text first, so onChange sees the new
     * value.
     */
    private static native void addPasteListener(final TextAreaWidget textArea, final JavaScriptObject element)
    /*-{
       var timer;
       var startTimer = function() {
          timer = $wnd.setTimeout(function() {
             timer = null;

             // checking for input range and add to textArea via gwt function
             textArea.@com.ellebex.toro.client.ui.TextAreaWidget::onChange()();
          }, 1);
       };

       // paste initiated
       element.addEventListener('paste', function() {
          startTimer();
       });
    }-*/;

    private native static void removePasteListener(final Element element)
    /*-{
        $wnd.document.removeEventListener('paste', true);
    }-*/;

    @Override
    protected void onUnload() {
        removePasteListener(this.getElement());
        super.onUnload();
    }

    @Override
    public void setText(final String s1) {
        final int cp = getCursorPos();
        final int left = getElement().getPropertyInt("scrollLeft");
        final int top = getElement().getPropertyInt("scrollTop");

        // Example: maxLength 5, text "abcdefg" and cursor at 7 give "abcde" with the cursor moved
        // to 5; null becomes an empty string.
        final String s = ClientStringUtil.nullToEmpty(s1);
        final String rs = s.length() < _maxLength ? s : s.substring(0, _maxLength);

        super.setText(rs);

        // A cursor at 0 or an empty result skips restoring, leaving the cursor where super.setText
        // put it.
        if (cp > 0 && rs.length() > 0) {
            setCursorPos(cp < rs.length() ? cp : rs.length());
        }
        setFocus(true);

        getElement().setPropertyInt("scrollLeft", left);
        getElement().setPropertyInt("scrollTop", top);
    }

    /**
     * Calls setText only when over the limit; the call is virtual, so subclass overrides such as
     * the label update also run.
     */
    protected void onChange() {
        final String text = getText();
        if (text.length() > _maxLength) {
            setText(text);
        }
    }

    @Override
    public void onChange(final ChangeEvent event) {
        onChange();
    }

    @Override
    public void onKeyUp(final KeyUpEvent event) {
        onChange();
    }

}
