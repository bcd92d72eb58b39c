/*
 * Wraps a type-ahead suggest box, backed by an entity search oracle limited to a non-empty set of
 * entity types, together with an inline feedback area, and exposes the picked entity's id as the
 * widget value. Picking a suggestion runs the optional validator. If it passes, the id becomes the
 * value and the registered handlers are notified. If it fails, the value is cleared, the text is
 * emptied and the message is shown inline. Blanking the text also clears the value, and validate()
 * later checks that the typed text still matches a picked suggestion. _lastSelectedSuggest is
 * shared state: selection sets it, and setValue and initValue reset it.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.common.presentation.client.ui.CompositePanelWithValue;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCSuggestBox;
import de.braretix.onx.common.presentation.client.ui.TextBoxWithDescription;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.OnSuggestionSelectHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.client.EntitySolrSuggestOracle;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Combined widget consisting of a search box and an error text box below of it.
 */
public class EntitySelectWidget extends CompositePanelWithValue<EntityId> implements Validatable {

	/**
	 * Must be non-empty. Its size decides the description text shown in the box.
	 */
	private final Set<EntityType> _suggestTypes;

	private final SuggestBox _suggestBox;
	private final TextBoxWithDescription _suggestTextBoxWidget;
	private final InlineFeedbackWidget _inlineFeedbackWidget = new InlineFeedbackWidget();

	/**
	 * The suggestion last picked from the list, or null. validate() compares the current text with
	 * its name to catch edits made after picking.
	 */
	private EntitySuggest _lastSelectedSuggest = null;
	/**
	 * When true, validate() also shows its error inline instead of only throwing it.
	 */
	private boolean _displayErrorInlineWhileValidation = false;

	private final EntityTypeAheadSelectValidator _validator;
	/**
	 * Set on every selection, including one the validator then rejects.
	 */
	private DataSuggestion<EntitySuggest> _typeAheadSelectedEntity;
	private final List<OnSuggestionSelectHandler> _selectHandler = new ArrayList<>();
	private EntitySolrSuggestOracle _entitySolrSuggestOracle;

	/**
	 * @param popupStyle custom style or null
	 */
	public EntitySelectWidget(final Set<EntityType> suggestTypes, @Nullable final String popupStyle) {
		// Without a validator every picked suggestion is accepted.
		this(suggestTypes, null, popupStyle);
	}

	public EntitySelectWidget(final Set<EntityType> suggestTypes, final EntityTypeAheadSelectValidator validator) {
		this(suggestTypes, validator, "entity-select-suggest-popup");
	}

	public EntitySelectWidget(final Set<EntityType> suggestTypes, final EntityTypeAheadSelectValidator validator, @Nullable final String popupStyle) {
		// Checked before any field is set, so no widget is built for an empty type set.
		if (suggestTypes.isEmpty()) {
			throw new IllegalArgumentException("Set of EntityTypes must not be emtpy.");
		}
		this._suggestTypes = suggestTypes;
		this._validator = validator;

		_suggestTextBoxWidget = new TextBoxWithDescription();// description text is set below

		// The oracle gets an immutable copy of the types and the same validator instance used on
		// selection below.
		_entitySolrSuggestOracle = new EntitySolrSuggestOracle(ImmutableSet.<EntityType> copyOf(_suggestTypes), _validator);
		_suggestBox = new JCSuggestBox(_entitySolrSuggestOracle, _suggestTextBoxWidget, popupStyle);
		_suggestBox.setStyleName("gwt-TextBox");
		_suggestBox.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {

			// function to select a suggestion from list
			@Override
			public void onSelection(final SelectionEvent<SuggestOracle.Suggestion> event) {
				// The cast assumes the oracle yields DataSuggestion<EntitySuggest> items. Any
				// other suggestion type fails here with a ClassCastException.
				_typeAheadSelectedEntity = (DataSuggestion<EntitySuggest>) event.getSelectedItem();
				EntitySuggest suggest = _typeAheadSelectedEntity.getData();
				_lastSelectedSuggest = suggest;

				if (_validator != null) {
					// Hides an earlier error before the new pick is checked.
					clearError();
					try {
						_validator.validate(suggest);
					} catch (final ValidationException e) {
						// Calls the parent setValue directly, which skips this class's override,
						// so the text is emptied explicitly on the next line. The return also
						// skips the selection handlers.
						EntitySelectWidget.super.setValue(getValue(), null, true);
						_suggestBox.setText("");
						displayErrorMessage(e.getMessage());
						return;
					}
				}

				// Goes to the parent directly so that _lastSelectedSuggest and the shown text
				// survive. The value change fires before the handlers run.
				EntitySelectWidget.super.setValue(getValue(), suggest.getId(), true);
				// notify the registered selection handlers
				for (OnSuggestionSelectHandler handler : _selectHandler) {
					handler.onSelection(event);
				}
			}
		});

		_suggestBox.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(final ValueChangeEvent<String> event) {
				final String value = _suggestBox.getValue();

				// Only blank text clears the value. Other edits keep the old id, and validate()
				// catches them by comparing the text with the last suggestion's name.
				if (StringUtil.isBlank(value)) {
					EntitySelectWidget.super.setValue(getValue(), null, true);
				}
			}
		});
		add(_suggestBox);
		add(_inlineFeedbackWidget);
		// Runs after _suggestTypes has been assigned, because the description depends on it.
		_suggestTextBoxWidget.setDescriptionText(getSuggestTextBoxDescriptionText());
	}

	@Nonnull
	private String getSuggestTextBoxDescriptionText() {
		// A set holding one type gives that type's own "enter name" hint. A set of two or more
		// types gives the generic name constant.
		if (_suggestTypes.size() == 1) {
			EntityType onlyElement = Iterables.getOnlyElement(_suggestTypes);
			return I18nMediator.getEntityConstantsByEntityType(onlyElement).enterNameOfEntityHere(onlyElement);
		}
		return I18nMediator.BASIC_CONSTANTS.name();
	}

	@Override
	protected void setValue(final EntityId oldValue, final EntityId newValue, final boolean fireEvents) {
		// A programmatic value drops the picked suggestion and empties the box, so no stale text
		// stays next to the new id.
		_lastSelectedSuggest = null;
		_suggestTextBoxWidget.setValue("");
		super.setValue(oldValue, newValue, fireEvents);
	}

	/**
	 * Shows the entity's name and sets its id without firing events. It bypasses the override,
	 * which would empty the text just set. _lastSelectedSuggest is null, so validate() skips the
	 * name comparison for this preset text.
	 */
	public void initValue(final @Nonnull EntityInfo entityTeaser) {
		_lastSelectedSuggest = null;
		_suggestBox.setValue(entityTeaser.getName(), false);
		super.setValue(getValue(), entityTeaser.getId(), false);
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
		clearError();
		// Text is present but there is no id, for example when text was typed and nothing was
		// picked. Empty text with no value passes.
		if (getValue() == null && !StringUtil.isBlank(_suggestBox.getValue())) {
			throw selectASuggestedItemError();
		} else if (_lastSelectedSuggest != null && getValue() != null && !_suggestBox.getValue().equals(_lastSelectedSuggest.getName())) {
			throw selectASuggestedItemError();
		}
	}

	@Nonnull
	private ValidationException selectASuggestedItemError() {
		// Builds the exception for the caller to throw, and shows it inline only when the flag is
		// set.
		final String selectASuggestedItem = I18nMediator.BASIC_CONSTANTS.pleaseSelectASuggestedItem();
		if (_displayErrorInlineWhileValidation) {
			displayErrorMessage(selectASuggestedItem);
		}
		return new ValidationException(selectASuggestedItem);
	}

	public void setDisplayErrorInlineWhileValidation(final boolean displayErrorInlineWhileValidation) {
		this._displayErrorInlineWhileValidation = displayErrorInlineWhileValidation;
	}

	public boolean isDisplayErrorInlineWhileValidation() {
		return _displayErrorInlineWhileValidation;
	}

	public String getText() {
		return _suggestBox.getText();
	}

	/**
	 * Registers a handler that is notified when a suggestion is selected from the list.
	 */
	public void addOnSuggestionSelectHandler(final OnSuggestionSelectHandler handler) {
		// Rejecting null at registration keeps the notification loop from meeting a null handler.
		if (handler == null) {
			throw new NullPointerException();
		}
		_selectHandler.add(handler);
	}

	@Override
	public void setWidth(final String width) {
		super.setWidth(width);
		// The width is applied to both the outer panel and the inner box.
		_suggestBox.setWidth(width);
	}

	/**
	 * Changes only the text, not the value or _lastSelectedSuggest. validate() then judges the
	 * text against them.
	 */
	public void setText(final String text) {
		_suggestBox.setText(text);
	}

	public void setFocus(final boolean focused) {
		_suggestBox.setFocus(focused);
	}

	public void setEnabled(final boolean enabled) {
		_suggestBox.setEnabled(enabled);
	}

	/**
	 * Called with each picked suggestion. Throwing ValidationException rejects the pick, and its
	 * message is shown inline.
	 */
	public interface EntityTypeAheadSelectValidator {
		void validate(@Nonnull EntitySuggest advancedEntityTeaser) throws ValidationException;
	}
}
