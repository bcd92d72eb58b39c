/*
 * Inline-edit view that switches between a read-only label and a text input by adding or removing
 * the "edit-mode" style, and passes every user action to the Presenter it was given. Clicks on the
 * label or the edit icon ask the presenter to edit. Enter, Escape, the save and cancel buttons,
 * and the input losing focus map to save, cancel and blur. A flag set on mouse-down of either
 * button suppresses the blur caused by that button press, so the click yields only save or cancel;
 * focusing the input again clears the flag. Subclasses supply the label text.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractInlineEditView extends Composite implements InlineEditView {

    /**
     * Built once and shared by all subclasses, since every inline-edit view uses the same
     * template.
     */
    private static final InlineEditViewUiBinder UI_BINDER = GWT.create(InlineEditViewUiBinder.class);

    protected final Presenter _presenter;

    @UiField
    FlowPanel _editPanel;

    @UiField
    InlineLabel _label;

    @UiField
    IconAnchor _editAnchor;

    @UiField
    TextBox _inputBox;

    @UiField HTMLPanel _buttonPanel;

    /**
     * Mouse-down fires before the input's blur, which fires before the click, so setting this on
     * mouse-down is early enough to swallow that blur.
     */
    private boolean _preventNextBlur = false;

    public AbstractInlineEditView(final Presenter presenter, final boolean showInlineEditButtons) {
        _presenter = presenter;
        initWidget(UI_BINDER.createAndBindUi(this));
        // Hides only the buttons; Enter, Escape and blur still save or cancel when they are not
        // shown.
        _buttonPanel.setVisible(showInlineEditButtons);
    }

    @Nonnull
    protected abstract String getCurrentLabel();

    @Override
    public void showLabel() {
        // Label text is asked from the subclass on every call, so it reflects whatever value
        // getCurrentLabel reads at that moment.
        _label.setText(getCurrentLabel());
        setStyleName("edit-mode", false);
    }

    @Override
    public void showEditor() {
        setStyleName("edit-mode", true);
        // Selects the whole current value, for example 0 to 6 for "Team A", so typing replaces it
        // rather than appending.
        _inputBox.setSelectionRange(0, _inputBox.getValue().length());
        _inputBox.setFocus(true);
    }

    @Override
    public void marksAsDirty(final boolean dirty) {
        setStyleName("tainted", dirty);
    }

    @UiHandler("_editAnchor")
    public void editClick(final ClickEvent event) {
        _presenter.edit();
    }

    @UiHandler("_label")
    public void labelClick(final ClickEvent event) {
        _presenter.edit();
    }

    private void preventNextBlur() {
        _preventNextBlur = true;
    }

    private void enableBlur() {
        _preventNextBlur = false;
    }

    @UiHandler("_cancelButton")
    public void cancelMouseDown(final MouseDownEvent event) {
        preventNextBlur();
    }

    @UiHandler("_cancelButton")
    public void cancelClick(final ClickEvent event) {
        _presenter.cancel();
    }

    @UiHandler("_saveButton")
    public void saveMouseDown(final MouseDownEvent event) {
        preventNextBlur();
    }

    @UiHandler("_saveButton")
    public void saveClick(final ClickEvent event) {
        _presenter.save();
    }

    @UiHandler("_inputBox")
    public void blur(final BlurEvent event) {
        // Without this guard, pressing cancel would first run presenter.blur, which in
        // AbstractSingleValueInlineEditPresenter saves, before cancel runs.
        if(!_preventNextBlur) {
            _presenter.blur();
        }
    }

    @UiHandler("_inputBox")
    public void keyDown(final KeyDownEvent event) {
        // Keys other than Enter and Escape are left alone, so normal typing and cursor keys behave
        // as usual.
        switch(event.getNativeKeyCode()) {
            case KeyCodes.KEY_ENTER:
                _presenter.save();
                _inputBox.setFocus(false);
                // Keeps the key from reaching enclosing widgets, which could otherwise react to
                // the same Enter.
                event.stopPropagation();
                break;
            case KeyCodes.KEY_ESCAPE:
                _presenter.cancel();
                _inputBox.setFocus(false);
                // Keeps Escape from reaching enclosing widgets or popups that would react to it as
                // well.
                event.stopPropagation();
                break;
        }
    }

    @UiHandler("_inputBox")
    public void onFocusInputBox(final FocusEvent event) {
        // Re-arms blur handling each time the input gains focus, so one suppressed blur does not
        // silence later ones.
        enableBlur();
    }

    @UiTemplate ("templates/AbstractInlineEditView.ui.xml")
    interface InlineEditViewUiBinder extends UiBinder<HTMLPanel, AbstractInlineEditView> {
    }
}
