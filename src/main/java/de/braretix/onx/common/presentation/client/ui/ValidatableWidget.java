package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.ValidationError;

import java.util.Collection;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A widget that wraps on widget and provides validating functionality for this widget. The role of {@link ValidatableWidget} is realized through
 * composition, it is constrained to the single field validatable.
 */
@ParametersAreNonnullByDefault
public class ValidatableWidget<T extends Widget> extends Composite {

	protected final T _validatableWidget;

	private final InlineFeedbackWidget _errorMessageWidget = new InlineFeedbackWidget(InlineFeedbackWidget.InlineType.ERROR, false);

	@Nullable
	private String _fieldId;

	/**
	 * The field is added before the error widget, so the message appears below the field.
	 */
	public ValidatableWidget(final T validatableWidget) {
		_validatableWidget = validatableWidget;
		final FlowPanel panel = new FlowPanel();
		initWidget(panel);
		panel.add(_validatableWidget);
		panel.add(_errorMessageWidget);
	}

	/**
	 * Displays the given error message for this validateable, identified by {@link #setFieldId(String)}.
	 * 
	 * @param validationErrorMap
	 *           the error map
	 */
	public void displayErrorMessage(final Map<String, Collection<ValidationError>> validationErrorMap) {
		// The lookup uses _fieldId, which stays null until setFieldId is called.
		final String errorMsgs = ValidationTextUtil.getErrorMessagesForFieldId(validationErrorMap, _fieldId);
		// An empty result leaves the widget unchanged, so a message shown earlier stays visible.
		if (errorMsgs.length() > 0) {
			_errorMessageWidget.setMessage(errorMsgs.toString());
			_errorMessageWidget.setVisible(true);
		}
	}

	/**
	 * display the given error message for this validatable.
	 * 
	 * @param message
	 *           the error message
	 */
	public void displayErrorMessage(final String message) {
		_errorMessageWidget.setMessage(message);
		_errorMessageWidget.setVisible(true);
	}

	/**
	 * remove the current error message.
	 */
	public void clearErrorMessages() {
		// Only hides the widget; the old text stays until the next displayErrorMessage.
		_errorMessageWidget.setVisible(false);
	}

	/**
	 * 
	 * A field id is needed, to identify it for error messages, which are deserialized as map of field id names to ValidationError.
	 * 
	 * @param id
	 *           the field id
	 */
	public void setFieldId(@Nullable final String id) {
		_fieldId = id;
	}

	/**
	 * the id as set through {@link #setFieldId(String)}. used for identification of this validatable in case of validation errors.
	 * 
	 * @return the field id
	 */
	@CheckForNull
	public String getFieldId() {
		return _fieldId;
	}

	@Override
	public void setVisible(final boolean visible) {
		// Only the wrapped field is shown or hidden; the error widget keeps its own visibility.
		_validatableWidget.setVisible(visible);
	}

	@Override
	public boolean isVisible() {
		return _validatableWidget.isVisible();
	}

	/**
	 * Sets the widget's autocomplete off. This is a non-std. feature that is supported anyway ;-).
	 */
	public void setAutocompleteOff() {
		WidgetUtil.setAutocompleteOff(_validatableWidget);
	}
}
