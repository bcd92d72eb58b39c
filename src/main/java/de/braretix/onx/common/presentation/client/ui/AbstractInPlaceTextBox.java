/*
 * Implements in-place editing of a string: a caller-supplied Label shows the value, and a
 * GrowingTextArea edits it. Both are handed to the inherited edit machinery, with an empty Label
 * as the wait widget. setShowValue caches the value so that later changes to the description text
 * or to editability can redraw the label without a new value. validate checks required text first
 * and then the edit widget's maximum length, and returns null when the value passes.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;

/**
 * Building block for simple in place edit of strings.
 * <p>
 * This class is for everything that does not need a special in place edit display widget or
 * validation.
 *
 */
public abstract class AbstractInPlaceTextBox extends AbstractInPlaceEdit<String> {

    private final Label _showWidget;
    protected final GrowingTextArea _editWidget = new GrowingTextArea();

    /**
     * Placeholder shown in the label while the value is blank and the box is editable; it is also
     * forwarded to the edit widget.
     */
    private String _descriptionText = "";

    private boolean _forceText = false;

    private String _forceTextErrorMessage = "";

    private String _textTooLongErrorMessage = "";

    /**
     * Last value passed to setShowValue, kept so setDescriptionText and setEditable can redraw the
     * label without being given the value again.
     */
    private String _value = "";

    public AbstractInPlaceTextBox(@Nonnull final Label showWidget, final boolean handleEnter) {
        super("");
        _showWidget = showWidget;
        _editWidget.setWidth("100%");
        // The key handler comes from the superclass; handleEnter is only passed through here.
        _editWidget.addKeyDownHandler(getKeyDownHandler(handleEnter));
        setShowWidget(_showWidget);
        setEditWidget(_editWidget);
        setWaitWidget(new Label(""));
        // Clicks on the shown label go to the inherited _editHandler.
        _showWidget.addClickHandler(_editHandler);
    }

    public void setDescriptionText(final String descriptionText) {
        _descriptionText = descriptionText;
        // Redraws the label so that a new placeholder appears at once if the current value is
        // blank.
        setShowValue(_value);
        _editWidget.setDescriptionText(_descriptionText);
    }

    @Override
    public void setEditable(final boolean editable) {
        super.setEditable(editable);
        // Editability decides whether a blank value shows the placeholder, so the label must be
        // redrawn after every change.
        setShowValue(_value);
    }

    public void setEditWidth(final String width) {
        _editWidget.setWidth(width);
    }

    public void setEditHeight(final String height) {
        _editWidget.setHeight(height);
    }

    @Override
    protected void setEditValue(final String value) {
        // A null value becomes an empty text. The cursor is then put after the last character, for
        // example at position 3 for "abc".
        _editWidget.setText(value == null ? "" : value);
        _editWidget.setFocus(true);
        _editWidget.setCursorPos(_editWidget.getText().length());
    }

    @Override
    protected void setShowValue(final String value) {
        _value = value;
        // A blank value in an editable box shows the placeholder with the "clickable" style. In
        // every other case the value, or "", is shown and the style is removed, so a blank
        // read-only box shows empty text.
        if (StringUtil.isBlank(value) && isEditable()) {
            _showWidget.setText(StringUtil.defaultIfBlank(_descriptionText, ""));
            _showWidget.addStyleName("clickable");
        } else {
            _showWidget.setText(StringUtil.defaultIfBlank(value, ""));
            _showWidget.removeStyleName("clickable");
        }
    }

    @Override
    protected void setWaitValue(final String value) {
    }

    @Override
    protected String validate(final String value) {
        // The required-text check runs before the length check, so a blank value with forceText on
        // always yields the force-text message.
        if (_forceText && StringUtil.isBlank(value)) {
            return _forceTextErrorMessage;
        }

        final int maxLength = _editWidget.getMaxLength();
        // A max length of 0 or less means no limit. With a max of 10, an 11-character value
        // returns the too-long message, and a 10-character value passes.
        if (maxLength > 0 && maxLength < value.length()) {
            return _textTooLongErrorMessage;
        }

        return null;
    }

    public boolean isForceText() {
        return _forceText;
    }

    public void setForceText(final boolean forceText) {
        _forceText = forceText;
    }

    public void setForceTextErrorMessage(final String forceTextErrorMessage) {
        _forceTextErrorMessage = forceTextErrorMessage;
    }

    public void setTextTooLongErrorMessage(final String textTooLongErrorMessage) {
        _textTooLongErrorMessage = textTooLongErrorMessage;
    }

    public void setMaxLength(final int maxLength) {
        _editWidget.setMaxLength(maxLength);
    }

    /**
     * Set the CSS class for the view panel (e.g. "h5" for headers)
     *
     * @param style
     */
    public void setViewStyle(final String style) {
        _showWidget.setStyleName(style);
    }

    public void setFocus(final boolean focus) {
        _editWidget.setFocus(focus);
    }
}
