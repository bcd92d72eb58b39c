/*
 * Label that turns into a text box in place, using a UiBinder DeckPanel with a view page, an edit
 * page and a wait page. _text holds the committed value. saveText validates the edit box, commits
 * it, switches to the view or wait page and fires a ValueChangeEvent. In async mode the wait page
 * stays until the caller calls switchToViewMode or setViewMode. Validation rejects input only when
 * forceText is on and the text is blank.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InPlaceEditLabel extends Composite implements HasValueChangeHandlers<String>, InPlaceEditable {

    /**
     * Each constant carries the DeckPanel child index it shows, so it must match the child order
     * in the template.
     */
    public static enum ViewMode {
        DECK_INDEX_VIEW(0),
        DECK_INDEX_EDIT(1),
        DECK_INDEX_WAIT(2);

        private int _i;

        private ViewMode(final int i) {
            _i = i;
        }

        public int getIdx() {
            return _i;
        }

    }

    @UiTemplate("templates/InPlaceEditLabel.ui.xml")
    interface InPlaceEditLabelUiBinder extends UiBinder<DeckPanel, InPlaceEditLabel> {}

    private static final InPlaceEditLabelUiBinder UIBINDER = GWT.create(InPlaceEditLabelUiBinder.class);

    @UiField DeckPanel _deck;
    @UiField Label _label;
    @UiField TextBoxWithDescription _editBox;
    @UiField Label _waitLabel;
    @UiField InlineFeedbackWidget _errorMessage;

    /**
     * When non-null, shown instead of blank text, and the label gets the "no-text" style.
     */
    private final String _noTextPlaceholder;
    /**
     * When true, a successful save shows the wait page with the new text instead of returning to
     * the view page.
     */
    private boolean _asyncEnabled;
    private boolean _forceText = false;
    private boolean _editable = true;
    private String _forceTextErrorMessage = "";

    /**
     * Last committed value. getText instead reads the edit box, which may hold input that was
     * never saved.
     */
    private String _text;

    public InPlaceEditLabel(final @Nullable String text) {
        this(text, null);
    }

    public InPlaceEditLabel(final @Nullable String text, final @Nullable String placeholder) {
        this(text, placeholder, null);
    }

    /**
     * initWidget must run first so the UiFields are bound before setText uses them. The title is
     * set only here; later setText calls do not update it.
     */
    public InPlaceEditLabel(final @Nullable String text, final @Nullable String placeholder, final @Nullable String noTextPlaceholder) {
        initWidget(UIBINDER.createAndBindUi(this));
        _text = text;
        _noTextPlaceholder = noTextPlaceholder;
        _editBox.setDescriptionText(placeholder);
        setText(text);
        setTitle(text);
        _errorMessage.hide();
        _deck.showWidget(ViewMode.DECK_INDEX_VIEW.getIdx());
    }

    /**
     * Example: with forceText on, an edit box holding "  " fails validation, so _text is
     * unchanged, the error is shown and the deck stays on the edit page. On success the event
     * fires after the page switch, even if the value did not change.
     */
    private void saveText() {
        final String value = _editBox.getText();
        _errorMessage.hide();

        final String error = validate(value);
        if (error == null) {
            _text = value;
            setText(value);
            if (_asyncEnabled) {
                _waitLabel.setText(value);
                setViewMode(ViewMode.DECK_INDEX_WAIT);
            } else {
                setViewMode(ViewMode.DECK_INDEX_VIEW);
            }

            ValueChangeEvent.fire(this, value);
        } else {
            _errorMessage.setMessage(error);
            _errorMessage.show(InlineFeedbackWidget.InlineType.ERROR);
        }
    }

    /**
     * Resets the edit box to the committed text. If that text itself fails validation, for example
     * a blank initial text with forceText turned on later, the error is shown and the edit page
     * stays visible.
     */
    public void cancelEdit() {
        final String value = _text;
        _errorMessage.hide();

        final String error = validate(value);
        if (error == null) {
            _editBox.setText(value);
            _deck.showWidget(ViewMode.DECK_INDEX_VIEW.getIdx());
        } else {
            _errorMessage.setMessage(error);
            _errorMessage.show(InlineFeedbackWidget.InlineType.ERROR);
        }
    }

    @Override
    public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<String> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    public void setAsyncEnabled(final boolean asyncEnabled) {
        _asyncEnabled = asyncEnabled;
    }

    public void setMaxLength(final int maxLength) {
        _editBox.setMaxLength(maxLength);
    }

    /**
     * Updates the label and the edit box but not _text. saveText sets _text separately before
     * calling this.
     */
    public void setText(final String text) {
        _errorMessage.hide();

        if (_noTextPlaceholder != null && StringUtil.isBlank(text)) {
            _label.setText(_noTextPlaceholder);
            _label.addStyleName("no-text");
        } else {
            _label.setText(text);
            _label.removeStyleName("no-text");
        }

        _editBox.setText(text);
    }

    public @Nonnull String getText() {
        return _editBox.getText();
    }

    public void switchToViewMode() {
        setViewMode(ViewMode.DECK_INDEX_VIEW);
    }

    @Override
	public void saveIfInEditMode() {
        // Saves only while the edit page is visible; from the view or wait page this does nothing.
        if (_deck.getVisibleWidget() == ViewMode.DECK_INDEX_EDIT.getIdx()) {
            saveText();
        }
    }

    public boolean isInViewMode() {
        return _deck.getVisibleWidget() == ViewMode.DECK_INDEX_VIEW.getIdx();
    }

    @Override
	public boolean switchToEditMode() {
        // Reloading the edit box from _text discards any input left from an earlier edit. Returns
        // false without changing the page when the label is not editable.
        if (_editable) {
            _deck.showWidget(ViewMode.DECK_INDEX_EDIT.getIdx());
            _editBox.setText(_text);
        }
        return _editable;
    }

    public void setViewMode(final ViewMode mode) {
        // Only the edit page is blocked for non-editable labels; the view and wait pages can
        // always be shown.
        if (mode.equals(ViewMode.DECK_INDEX_EDIT) && !_editable) {
            return;
        }
        _deck.showWidget(mode.getIdx());
    }

    public void setEditable(final boolean editable) {
        _editable = editable;
    }

    @Override
	public boolean isEditable() {
        return _editable;
    }

    /**
     * Adds a style without removing earlier ones, so repeated calls accumulate styles.
     */
    public void setViewStyle(final String style) {
        _label.addStyleName(style);
    }

    /**
     * Supplies the constants the template uses instead of letting UiBinder create them.
     */
    @UiFactory
    public BasicConstants createBasicConstants() {
        return I18nMediator.BASIC_CONSTANTS;
    }

    /**
     * Null means valid. The default error message is "", which is still non-null, so with
     * forceText on a blank value is rejected and shown with an empty message.
     */
    protected String validate(final String value) {
        return _forceText && StringUtil.isBlank(value) ? _forceTextErrorMessage : null;
    }

    public boolean isForceText() {
        return _forceText;
    }

    public void setForceText(final boolean forceText) {
        _forceText = forceText;
    }

    public String getForceTextErrorMessage() {
        return _forceTextErrorMessage;
    }

    public void setForceTextErrorMessage(final String forceTextErrorMessage) {
        _forceTextErrorMessage = forceTextErrorMessage;
    }
}
