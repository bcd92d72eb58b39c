package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Widget for a single element in the authority list view of a person. It
 * contains a checkbox if the user can select/deselect it, can be disabled, and
 * a tooltip can be displayed to provide additional information.
 * 
 */
@ParametersAreNonnullByDefault
public class AuthorityListRowView extends Composite {

	/** {@link UiBinder} definition of {@link AuthorityListRowView}. */
	@UiTemplate("templates/AuthorityListRowView.ui.xml")
	interface AuthorityListRowViewUIBinder extends UiBinder<FlowPanel, AuthorityListRowView> {}

	/** {@link UiBinder} definition instance of {@link AuthorityListRowView}. */
	private static final AuthorityListRowViewUIBinder UI_BINDER = GWT.create(AuthorityListRowViewUIBinder.class);

	/**
	 * {@link InlineCheckBox InlineCheckBox} that displays the important
	 * information of this widget. If this input is checked, the user is selected
	 * to have the appropriate role.
	 */
	@UiField
	InlineCheckBox _checkbox;

	/**
	 * {@link JucoTooltip JucoTooltip} that can contain additional information if
	 * available. It is removed if no tooltip text is given.
	 */
	@UiField
	JucoTooltip _tooltip;

	/**
	 * Creates a new instance of this view and sets all values.
	 * 
	 * @param label the label to display
	 * @param enabled if this is {@code true}, users can click the checkbox and
	 *            checked/unchecked it (if supported by presenter). Will always
	 *            displayed as not checkable if set to {@code false}.
	 * @param value if the checkbox is checked (and responds to
	 *            {@code getValue()} with {@code TRUE}).
	 * @param tooltip optional tooltip text to appear to explain something.
	 */
	public AuthorityListRowView(
			final String label,
			final boolean enabled,
			final boolean value,
			@Nullable final String tooltip) {
		// Widgets must be bound before the checkbox and tooltip fields are touched, because they
		// are null until this call.
		initWidget(UI_BINDER.createAndBindUi(this));

		// initialization
		_checkbox.setText(label);
		// A disabled checkbox still shows its checked state, so a forced row appears selected but
		// can't be toggled.
		_checkbox.setEnabled(enabled);
		_checkbox.setValue(value);

		// show tooltip if given
		if (!Strings.isNullOrEmpty(tooltip)) {
			// An empty string counts as no tooltip, just like null.
			_tooltip.setTooltipText(tooltip);
		} else {
			// completely remove tooltip from DOM
			_tooltip.asWidget().removeFromParent();
		}
	}

	/**
	 * the {@code ClickHandler} to be notified for changes to the state of this
	 * view.
	 * 
	 * @param handler
	 * @return a handler registration for the given handler
	 * @see InlineCheckBox#addClickHandler(ClickHandler)
	 */
	@Nonnull
	public HandlerRegistration addClickHandler(final ClickHandler handler) {
		// Click handlers, not value-change handlers, are exposed; the checkbox value is already
		// updated when they run, which the list view relies on.
		return _checkbox.addClickHandler(handler);
	}

	/**
	 * returns the underlying checkbox's value, i.e. whether it's checked or not.
	 * 
	 * @see InlineCheckBox#getValue()
	 */
	@Nonnull
	public Boolean getValue() {
		return _checkbox.getValue();
	}

	/**
	 * Factory method that creates a {@code AuthorityListRowView} that:
	 * <ul>
	 * <li>is not selectable (checkbox is disabled)</li>
	 * <li>is checked (checkbox is checked)</li>
	 * <li>displays a tooltip why the authority cannot be removed</li>
	 * </ul>
	 * 
	 * @param label the label to display in the row
	 * @return prefilled {@code AuthorityListRowView} with given values that is
	 *         currently checked and can't be changed.
	 */
	@Nonnull
	public static AuthorityListRowView forced(final String label) {
		// Forced rows are always disabled and checked, whatever the stored selection says, and
		// they carry the remove-not-possible text as the tooltip.
		return new AuthorityListRowView(
				label,
				false,
				true,
				I18nMediator.BASIC_CONSTANTS.listItemPanelRemoveNotPossibleText());
	}

	/**
	 * Factory method that creates a {@code AuthorityListRowView} is selectable.
	 * 
	 * @param label the label to display in the row
	 * @return prefilled {@code AuthorityListRowView} with given values that can
	 *         be changed (if supported by presenter).
	 */
	@Nonnull
	public static AuthorityListRowView normal(final String label, final boolean value) {
		// Normal rows never get a tooltip.
		return new AuthorityListRowView(label, true, value, null);
	}
}
