/*
 * Wraps a person-picking suggest widget as a form input whose value is a person id held as a
 * string. Reading converts the selected suggestion's id to its decimal text. Writing parses the
 * text and then loads the person's teaser through PersonMediator, filling the widget in the
 * callback. Any widget value change is passed to the presenter, if one was given.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;

import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.ui.PersonSelectWidget;
import de.braretix.onx.person.presentation.client.PersonMediator;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.Nullable;

public class PersonSuggestInputView extends AbstractInputView<PersonSelectWidget, String> {

	public PersonSuggestInputView(@Nullable final DynamicAttributeInputView.Presenter<String> presenter) {
		this(presenter, null);
	}

	public PersonSuggestInputView(@Nullable final DynamicAttributeInputView.Presenter<String> presenter, @Nullable final String suggestPopupStyle) {
		// A null or blank popup style falls back to the widget's default constructor, so the style
		// is only passed on when it has text.
		super(
			presenter,
			ClientStringUtil.hasText(suggestPopupStyle) ? new PersonSelectWidget(suggestPopupStyle) : new PersonSelectWidget());

		_inputWidget.addStyleName("inline");

		_inputWidget.addValueChangeHandler(
			new ValueChangeHandler<PersonSuggest>() {

				@Override
				public void onValueChange(final ValueChangeEvent<PersonSuggest> event) {
					// The presenter is marked nullable, so it is only notified when one is set.
					if (presenter != null) {
						presenter.valueChanged();
					}
				}
			});
	}

	@Override
	public void setValue(final String value) {
		if (StringUtil.isBlank(value)) {
			_inputWidget.setValue(null);
			return;
		}
		// Parsing only runs for non-blank input; a parse result of null clears the widget just
		// like blank input does.
		final PersonId personId = PersonId.parse(value);

		if (personId == null) {
			_inputWidget.setValue(null);
			return;
		}
		// The widget is filled in the callback, not here, so until the callback has run getValue
		// still reports the earlier selection.
		PersonMediator.getInstance()
			.getPersonTeaserModelById(
				personId,
				new ErrorHandlingAsyncCallback<PersonTeaserModel>() {

					@Override
					public void handleSuccess(final PersonTeaserModel result) {
						if (result != null) {
							// initValue is used for a loaded teaser, while the clearing paths use
							// setValue(null).
							_inputWidget.initValue(result);
						} else {
							_inputWidget.setValue(null);
						}
					}
				});
	}

	@Override
	public String getValue() {
		final PersonSuggest personSuggest = _inputWidget.getValue();
		if (personSuggest == null) {
			return null;
		}
		final PersonId id = personSuggest.getId();
		// For example, a selected person whose id is 42 gives "42"; with no selection the result
		// is null instead of a string.
		return Long.toString(id.getId());
	}

	@Override
	protected void setInputStyleName(final String style, final boolean add) {
		super.setInputStyleName(style, add);
		// Applies the same style to the suggest popup as well, so callers styling the input also
		// style its popup.
		_inputWidget.setSuggestPopupStyle(style, add);
	}
}
