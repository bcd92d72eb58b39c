package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A composite component containing one widget to be validated and and an error message which will be shown if an validation problem occured (see the
 * following html fragment for a rough impression). The ValidatorPanel is intended to be used for field that have only one field which should be
 * validated. For multiple fields / underyling widgets see {@link ValidatorPanelUtils}.
 * 
 * <pre>
 * +<code>
 *   highlighted widget to be validated
 *   error message
 * </code>+
 * </pre>
 * 
 */
public final class ValidatorPanel extends Composite implements Validatable {

	@UiTemplate("templates/ValidatorPanel.ui.xml")
	interface ValidatorPanelUIBinder extends UiBinder<HTMLPanel, ValidatorPanel> {}

	/**
	 * Utility class for linking {@link ValidatorPanel}'s together. So filling out fields of a wizard will be validated.
	 */
	public static class ValidatorPanelUtils implements Validatable {

		/**
		 * Insertion order is kept, and validate runs the panels in this order.
		 */
		private final List<ValidatorPanel> _validatorPanels = Lists.newLinkedList();

		/**
		 * Removes all errors from the wrapped panels
		 */
		public void clearError() {
			for (final ValidatorPanel validatorPanel : _validatorPanels) {
				validatorPanel.clearError();
			}
		}

		/** Removes all managed {@link ValidatorPanel}s from internal registration. */
		public void clear() {
			// Errors are hidden before the panels are dropped, so no message stays visible on an
			// unregistered panel.
			clearError();
			_validatorPanels.clear();
		}

		/**
		 * Wraps the given validateable into a {@link ValidatorPanel} and registers the {@link ValidatorPanel}.
		 * <p>
		 * Wrapping only works, if the given validateable is attached to another {@link Widget} which supports {@link HasReplacementAddPanel}
		 */
		public <V extends Widget & Validatable> ValidatorPanel addWrappedValidatable(@Nonnull final V validatableWidget) {
			final ValidatorPanel newPanel = wrapValidateableWithValidatorPanel(validatableWidget);
			_validatorPanels.add(newPanel);
			return newPanel;
		}

		/**
		 * Registers the given {@link ValidatorPanel}.
		 * 
		 * @param validatorPanel
		 *           the existing {@link ValidatorPanel}
		 */
		public void addValidatorPanel(final ValidatorPanel validatorPanel) {
			_validatorPanels.add(validatorPanel);
		}

		/**
		 * Removes the given {@link ValidatorPanel} from this internal registration, but not remove it's associated widget
		 * 
		 * @param validatorPanel
		 *           the validatorPanel
		 */
		public void removeWrappedValidatableById(final ValidatorPanel validatorPanel) {
			// List.remove drops only the first equal entry, so a panel added twice stays
			// registered once.
			_validatorPanels.remove(validatorPanel);
		}

		/**
		 * Validates all registered {@link ValidatorPanel}s in the order in which they have been added. Each panel displays its own error.<br>
		 * The html escaped messages of all thrown {@link ValidationException}s are joined and thrown as one {@link ValidationException}.
		 */
		@Override
		public void validate() throws ValidationException {
			// Every panel is validated, not just up to the first failure, so each one shows its
			// own error.
			final StringBuffer htmlErrorMsgStringBuffer = new StringBuffer();
			boolean hasValidationError = false;
			for (final ValidatorPanel validatorPanel : _validatorPanels) {
				try {
					validatorPanel.validate();
				} catch (final ValidationException e) {
					// The separator goes only between messages, e.g. two failures give "a<BR/>b".
					if (hasValidationError) {
						htmlErrorMsgStringBuffer.append("<BR/>");
					}
					// Escaped so message text is not read as markup once joined with the <BR/>
					// separators.
					htmlErrorMsgStringBuffer.append(ClientStringUtil.htmlEscape(e.getMessage()));
					hasValidationError = true;
				}
			}
			// Throws only if at least one panel failed; an empty registration always passes.
			if (hasValidationError) {
				throw new ValidationException(htmlErrorMsgStringBuffer.toString());
			}
		}
	}

	private static final ValidatorPanelUIBinder UI_BINDER = GWT.create(ValidatorPanelUIBinder.class);

	@UiField
	InlineFeedbackWidget _errorMessages;

	@UiField
	FlowPanel _widgetPanel;

	private Widget _validatableWidget;
	private Validatable _validatable;

	/**
	 * Creates a ValidatorPanel. To work properly {@link #setValidateWidget(Widget)} has to be called to set the wrapped widget.
	 */
	private ValidatorPanel() {
		initWidget(UI_BINDER.createAndBindUi(this));
		// Hidden until a validation fails or a message is set.
		_errorMessages.setVisible(false);
	}

	/**
	 * Sets the given validatable widget.
	 * <p>
	 * To work properly the following has to be ensured:
	 * <ul>
	 * <li>This object has to be instanceof {@link Widget}!</li>
	 * <li>The validation should be performed on all Fields inside the validatableWidget!</li>
	 * </ul>
	 * 
	 * @param <V>
	 *           the type of the underlying widget, which has to be exceed both {@link Widget} and {@link Validatable}
	 * @param validatableWidget
	 *           the decorated Validatable. This can be used to validate the contents of the widget.
	 */
	private <V extends Widget & Validatable> void setValidateWidget(@Nonnull final V validatableWidget) {
		_validatableWidget = validatableWidget;
		_validatable = (Validatable) validatableWidget;
		// Emptied first so the panel holds exactly one wrapped widget.
		_widgetPanel.clear();
		_widgetPanel.add(_validatableWidget);
	}

	/**
	 * Clears the error (if existing).
	 */
	public void clearError() {
		_errorMessages.setVisible(false);
	}

	/**
	 * Returns the wrapped Widget.
	 * 
	 * @return the wrapped Widget
	 */
	public Widget getValidatorWidget() {
		return _validatableWidget;
	}

	@Override
	public void validate() throws ValidationException {
		// Without a wrapped widget validation does nothing and never throws.
		if (_validatable != null) {
			// Cleared first so a passing validation removes a stale message.
			clearError();
			try {
				_validatable.validate();
			} catch (final ValidationException e) {
				displayErrorMessage(InlineFeedbackWidget.InlineType.ERROR, e.getMessage());
				// Rethrown after displaying, so ValidatorPanelUtils can collect the message.
				throw e;
			}
		}
	}

	/**
	 * Displays the given error message.
	 * 
	 * @param type
	 *           the {@link InlineFeedbackWidget.InlineType}
	 * @param message
	 *           the error message
	 */
	public void displayErrorMessage(final InlineFeedbackWidget.InlineType type, final String message) {
		_errorMessages.setMessage(message);
		_errorMessages.setType(type);
		_errorMessages.setVisible(true);
	}

	/**
	 * Detaches the given validatableWidget and replaces it by a new ValidatorPanel wrapping it in its current parent.
	 * <p>
	 * To work properly the following has to be ensured:
	 * <ul>
	 * <li>The widget has to have an parent which implements {@link HasReplacementAddPanel}.</li>
	 * <li>The validation should be performed on all Fields inside the validatableWidget!</li>
	 * </ul>
	 * 
	 * @param <V>
	 *           the type of the underlying widget, which has to be exceed both{@link Widget} and {@link Validatable}
	 * @param validatableWidget
	 *           the wrapped widget
	 * @return the resulted ValidatorPanel wrapped around the given {@link Widget}
	 */
	@Nonnull
	public static <V extends Widget & Validatable> ValidatorPanel wrapValidateableWithValidatorPanel(@Nonnull final V validatableWidget) {
		final Widget widget = validatableWidget;
		final Widget parent = widget.getParent();
		if (parent != null && parent instanceof HasReplacementAddPanel) {
			final HasReplacementAddPanel parentPanel = (HasReplacementAddPanel) parent;
			final ValidatorPanel validatorWrapper = new ValidatorPanel();
			// A placeholder div is inserted right before the widget's element and then handed to
			// addAndReplaceElement, so the wrapper takes the widget's position.
			final Element tempDiv = DOM.createDiv();
			final Element node = widget.getElement();
			final Node p = node.getParentNode();
			// If the element has no DOM parent, the placeholder is not inserted anywhere before
			// being passed on.
			if (p != null) {
				p.insertBefore(tempDiv, node);
			}
			parentPanel.addAndReplaceElement(validatorWrapper, tempDiv);
			// Done after the wrapper is placed. Adding the widget to _widgetPanel removes it from
			// its old parent, so it now appears inside the wrapper.
			validatorWrapper.setValidateWidget(validatableWidget);
			return validatorWrapper;
		} else {
			throw new IllegalStateException(
					"You can only wrap validateableWidget if the are attached to a parent which will implemented HasReplacementAddPanel");
		}
	}

	/**
	 * Sets the current error message
	 * 
	 * @param type
	 *           the {@link InlineFeedbackWidget.InlineType}
	 * @param errorMessage
	 *           the error message
	 */
	public void setErrorMessage(@Nonnull final InlineFeedbackWidget.InlineType type, @Nonnull final String errorMessage) {
		// Clears before showing, so only the new message and type remain.
		clearError();
		displayErrorMessage(type, errorMessage);
	}
}
