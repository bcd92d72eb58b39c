/*
 * Lets the user pick a person inline through a suggest box backed by PersonSolrSuggestOracle,
 * keeping the chosen PersonSuggest separate from the typed text. A selection sets the current
 * value. A blank value change, or Enter on empty input, resets it to null. When no suggestion list
 * is open, Enter and Escape go to the presenter's save and cancel. The inherited key and blur
 * handlers on the input box are overridden empty, so only the suggest box handlers act. The label
 * shows the person's name, or the configured text when no person is set.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.common.presentation.client.ui.JCSuggestBox;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.searchnew.presentation.client.PersonSolrSuggestOracle;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Inline editor view that selects a person through a suggest box.
 */
@ParametersAreNonnullByDefault
public class InlinePersonSuggestView extends AbstractInlineEditView implements SingleValueInlineEditView<PersonSuggest> {

    /**
     * Built around the inherited _inputBox, so the suggest box edits the same text field the base
     * class created.
     */
    private final JCSuggestBox _suggestBox;
    private final SuggestBox.DefaultSuggestionDisplay _suggestionDisplay;
    /**
     * Typing alone never changes this. Only a selection, a blank value change, Enter on empty
     * input or setValue do.
     */
    private PersonSuggest _currentValue;
    private final String _labelForNullValue;

    public InlinePersonSuggestView(final Presenter presenter, final String labelForNullValue) {
        super(presenter, true);
        _labelForNullValue = labelForNullValue;
        _suggestBox = new JCSuggestBox(new PersonSolrSuggestOracle(), _inputBox, "inline-suggest");
        _suggestionDisplay = _suggestBox.getSuggestionDisplay();
        _suggestBox.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {
            @Override
            public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
                // The cast requires the oracle to deliver DataSuggestion items that carry a
                // PersonSuggest.
                final DataSuggestion<PersonSuggest> selectedItem = (DataSuggestion<PersonSuggest>) event.getSelectedItem();
                _currentValue = selectedItem.getData();
            }
        });
        _suggestBox.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(final ValueChangeEvent<String> event) {
                final String value = _suggestBox.getValue();
                // Only blank text clears the person; changing to other non-blank text keeps the
                // previously selected one.
                if (StringUtil.isBlank(value)) {
                    _currentValue = null;
                }
            }
        });
        _suggestBox.addKeyDownHandler(new KeyDownHandler() {

            @Override
            public void onKeyDown(final KeyDownEvent event) {
                // While the suggestion list is open, Enter and Escape are left to the suggest box,
                // so Enter picks a suggestion instead of saving.
                if (!_suggestionDisplay.isSuggestionListShowing()) {
                    switch (event.getNativeKeyCode()) {
                        case KeyCodes.KEY_ENTER:
                            // Unlike the value change handler, this tests for empty rather than
                            // blank input, so whitespace-only text keeps the current person.
                            if (Strings.isNullOrEmpty(_inputBox.getValue())) {
                                _currentValue = null;
                            }
                            _presenter.save();
                            // Stops the key from reaching handlers of enclosing widgets once save
                            // or cancel has been triggered.
                            event.stopPropagation();
                            break;
                        case KeyCodes.KEY_ESCAPE:
                            _presenter.cancel();
                            event.stopPropagation();
                            break;
                    }
                }
            }
        });
        // Index 0 places the suggest box before whatever the base class already put into the edit
        // panel.
        _editPanel.insert(_suggestBox, 0);
    }

    @CheckForNull
    private String getCurrentStringValue() {
        return _currentValue != null ? _currentValue.getName() : null;
    }

    @Override
    public void showEditor() {
        super.showEditor();
        // Select-all and focus are run from a 10 ms timer, so they happen after the current event
        // handling and the switch to the editor have finished.
        new Timer() {
            @Override
            public void run() {
                _suggestBox.getValueBox().selectAll();
                _suggestBox.setFocus(true);
            }
        }.schedule(10);
    }

    @Override
    public PersonSuggest getValue() {
        return _currentValue;
    }

    @Override
    public void setValue(final PersonSuggest value) {
        _currentValue = value;
        // Passing false fires no ValueChangeEvent, so this programmatic text change never reaches
        // the value change handler above.
        _suggestBox.setValue(getCurrentStringValue(), false);
    }

    @Override
    protected String getCurrentLabel() {
        final String stringValue = getCurrentStringValue();
        // With no person set, for example after clearing the input and pressing Enter, the
        // configured null-value text is shown instead.
        return stringValue != null ? stringValue : _labelForNullValue;
    }

    /**
     * Enter and Escape are handled only by the suggest box key handler from the constructor, which
     * first checks that no suggestion list is showing.
     */
    @Override
    @UiHandler("_inputBox")
    public void keyDown(final KeyDownEvent event) {
        // inhibit inherited handler
    }

    /**
     * With this override, a blur of the input reaches the presenter through no path in this view.
     */
    @Override
    @UiHandler("_inputBox")
    public void blur(final BlurEvent event) {
        // inhibit inherited handler
    }
}
