/*
 * Lets the user pick one person from type-ahead suggestions and holds that pick as a PersonSuggest
 * value. The suggest box's oracle fills the popup. Picking an entry stores it, sets the value with
 * events, and then notifies each registered select handler. Emptying the text resets the value to
 * null, while initValue fills text and value quietly for a known person. validate rejects typed
 * text that never became a picked suggestion.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.common.presentation.client.ui.CompositePanelWithValue;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCSuggestBox;
import de.braretix.onx.common.presentation.client.ui.TextBoxWithDescription;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.OnSuggestionSelectHandler;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.presentation.client.PersonSolrSuggestOracle;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PersonSelectWidget extends CompositePanelWithValue<PersonSuggest> implements Validatable {
    private static final SearchConstants SEARCH = I18nMediator.SEARCH;
    private final JCSuggestBox _suggestBox;
    private final TextBoxWithDescription _suggestTextBoxWidget;
    private final InlineFeedbackWidget _inlineFeedbackWidget;
    /**
     * When true, validate also shows its error in the inline feedback widget; when false it only
     * throws.
     */
    private boolean _displayErrorInlineWhileValidation = false;
    /**
     * Listeners run after each pick, in registration order, once the value has already been
     * updated.
     */
    private final List<OnSuggestionSelectHandler> _selectHandler = new ArrayList<OnSuggestionSelectHandler>();
    /**
     * Last suggestion picked from the popup; only the selection handler sets it, and clearing the
     * text does not reset it.
     */
    private DataSuggestion<PersonSuggest> _typeAheadSelectedPerson;

    public PersonSelectWidget() {
        this(new PersonSolrSuggestOracle(), "person-select-suggest-popup");
    }

    public PersonSelectWidget(@Nonnull final String suggestPopupCssClass) {
        this(new PersonSolrSuggestOracle(), suggestPopupCssClass);
    }

    public PersonSelectWidget(@Nonnull final SuggestOracle suggestOracle) {
        this(suggestOracle, null);
    }

    public PersonSelectWidget(@Nonnull final SuggestOracle suggestOracle, @Nullable final String suggestPopupCssClass) {
        _inlineFeedbackWidget = new InlineFeedbackWidget();
        _suggestTextBoxWidget = new TextBoxWithDescription();
        _suggestBox = new JCSuggestBox(suggestOracle, _suggestTextBoxWidget, suggestPopupCssClass);
        _suggestBox.setStyleName("gwt-TextBox");
        _suggestBox.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {
            @Override
            public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
                // The oracle must deliver DataSuggestion instances whose data is a PersonSuggest;
                // any other suggestion class fails this cast with a ClassCastException.
                _typeAheadSelectedPerson = (DataSuggestion<PersonSuggest>) event.getSelectedItem();

                // Calling super explicitly skips this class's override, so the picked text stays
                // in the box while the value changes and events fire.
                PersonSelectWidget.super.setValue(PersonSelectWidget.this.getValue(),
                        _typeAheadSelectedPerson.getData(), true);

                // Handlers run only after the value is set, so getValue() inside them already
                // returns the new person.
                for (final OnSuggestionSelectHandler handler : _selectHandler) {
                    handler.onSelection(event);
                }
            }
        });
        _suggestBox.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(final ValueChangeEvent<String> event) {
                final String value = _suggestBox.getValue();
                // Only blank text clears the value, with events. Any other edit leaves the last
                // pick in place as the value.
                if (StringUtil.isBlank(value)) {
                    PersonSelectWidget.super.setValue(PersonSelectWidget.this.getValue(), null, true);
                }
            }
        });
        add(_suggestBox);
        add(_inlineFeedbackWidget);

        _suggestTextBoxWidget.setDescriptionText(SEARCH.enterUserName());
    }

    @Override
    protected void setValue(final PersonSuggest oldValue, final PersonSuggest newValue, final boolean fireEvents) {
        // Whoever reaches this override loses the typed text. The widget's own selection, clearing
        // and initValue paths call the superclass directly, so their text survives.
        _suggestTextBoxWidget.setValue("");        // remove text content if there is a suggest selected
        super.setValue(oldValue, newValue, fireEvents);
    }

    public void clearError() {
        _inlineFeedbackWidget.hide();
    }

    public void displayErrorMessage(final String errorMessage) {
        _inlineFeedbackWidget.setMessage(errorMessage);
        _inlineFeedbackWidget.show(InlineFeedbackWidget.InlineType.ERROR);
    }

    @Override
    public void validate() throws ValidationException {
        // Hiding any earlier error first means a passing run leaves no stale message on screen.
        clearError();
        // Fails only for text without a value. An empty box with a null value passes, so a blank
        // field counts as valid. Typing "Ann" without choosing a suggestion throws.
        if (getValue() == null && !StringUtil.isBlank(_suggestBox.getValue())) {
            if (_displayErrorInlineWhileValidation) {
                displayErrorMessage("TODO bitte was eingeben");
            }
            throw new ValidationException("TODO bitte was eingeben");
        }
    }

    public void setDisplayErrorInlineWhileValidation(final boolean displayErrorInlineWhileValidation) {
        _displayErrorInlineWhileValidation = displayErrorInlineWhileValidation;
    }

    public boolean isDisplayErrorInlineWhileValidation() {
        return _displayErrorInlineWhileValidation;
    }

    public String getText() {
        return _suggestBox.getText();
    }

    public void addOnSuggestionSelectHandler(final OnSuggestionSelectHandler handler) {
        // Rejecting null here keeps the selection loop free of null entries; a handler added twice
        // is called twice per pick.
        if (handler == null) {
            throw new NullPointerException();
        }
        _selectHandler.add(handler);
    }

    public void initValue(@Nonnull final PersonTeaserModel person) {
        // Shows the full name without firing value-change events, so the blank-text handler does
        // not run.
        _suggestBox.setValue(person.getFullName(), false);
        // The built suggestion carries only the id and the blocked and active flags; the name
        // lives only in the box text.
        final PersonSuggest suggest = new PersonSuggest();
        suggest.setId(person.getId());
        suggest.setBlocked(person.isBlocked());
        suggest.setActive(person.isActive());
        // Going through super bypasses the override, which would wipe the name just written into
        // the box, and no events fire.
        super.setValue(getValue(), suggest, false);
    }

    @Override
    public void setWidth(final String width) {
        // Applied to both the composite and the inner suggest box.
        super.setWidth(width);
        _suggestBox.setWidth(width);
    }

    public void setText(final String text) {
        _suggestBox.setText(text);
    }

    public void setFocus(final boolean focused) {
        _suggestBox.setFocus(focused);
    }

    public void markTextAsSelected() {
        _suggestTextBoxWidget.selectAll();
    }

    public void setSuggestPopupStyle(@Nonnull final String styleName, final boolean add) {
        _suggestBox.setSuggestPopupStyleName(styleName, add);
    }
}
