/*
 * Radio-button group with one FlexTable row per constant of an enum. Column 0 of each row holds a
 * button sharing _radioGroupName and column 1 holds its label. Checking a button or clicking its
 * unchecked label both lead to setValue(val, true). That call syncs every button without events
 * and passes the value to CompositePanelWithValue. Options can be disabled or hidden one by one
 * through the _radioButtons map.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EnumRadioButtonWidget<T extends Enum<T>> extends CompositePanelWithValue<T> {

	private final Class<T> _enumClass;
	private final String _radioGroupName;
	private final EnumOptionI18NResolver<T> _enumOptionI18NResolver;
	/**
	 * Holds a button for every constant of the enum, which setValue depends on when it looks each
	 * one up.
	 */
	private final Map<T, RadioButton> _radioButtons;
	private final FlexTable _mainTable;

	public EnumRadioButtonWidget(final Class<T> enumClass, final String radioGroupName) {
		this(enumClass, radioGroupName, null);
	}

	public EnumRadioButtonWidget(final Class<T> enumClass, final String radioGroupName,
			final EnumOptionI18NResolver<T> enumOptionI18NResolver) {
		super();
		_enumClass = enumClass;
		_radioGroupName = radioGroupName;
		_enumOptionI18NResolver = enumOptionI18NResolver;
		// EnumSet iterates in declaration order, so the rows follow the order of the enum
		// constants.
		final Set<T> enumSet = EnumSet.allOf(_enumClass);
		_radioButtons = new HashMap<>(enumSet.size());
		_mainTable = new FlexTable();
		add(_mainTable);
		for (final T val : enumSet) {
			// The current row count is the index of the next free row; the first constant lands in
			// row 0.
			final int currentRow = _mainTable.getRowCount();
			// Without a resolver the label shows the constant's name(); with one, the resolver's
			// text is used as it is.
			final String labelText = _enumOptionI18NResolver == null ? val.name()
					: _enumOptionI18NResolver.getI18NText(val);
			final RadioButton button = new RadioButton(_radioGroupName);
			final Label label = new Label(labelText);
			_mainTable.setWidget(currentRow, 0, button);
			_mainTable.setWidget(currentRow, 1, label);
			_mainTable.getCellFormatter().setVerticalAlignment(currentRow, 0, HasVerticalAlignment.ALIGN_TOP);
			_mainTable.getCellFormatter().setVerticalAlignment(currentRow, 1, HasVerticalAlignment.ALIGN_MIDDLE);
			_radioButtons.put(val, button);
			button.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
				@Override
				public void onValueChange(final ValueChangeEvent<Boolean> event) {
					// Reacts only when a button becomes checked, not when it is unchecked, so each
					// change triggers a single setValue.
					if (Boolean.TRUE.equals(event.getValue())) {
						setValue(val, true);
					}
				}
			});
			label.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					// Acts only when the button is unchecked: it checks the button without events,
					// then fires once through setValue; clicking the label of the current option
					// does nothing.
					if (Boolean.FALSE.equals(button.getValue())) {
						button.setValue(Boolean.TRUE, false);
						setValue(val, true);
					}
				}
			});
			label.addStyleName("cursorPointer");
		}
	}

	/**
	 * An option with no button, such as null, is ignored.
	 */
	public void setEnabled(final T option, final boolean enabled) {
		final RadioButton radioButton = _radioButtons.get(option);
		if (radioButton != null) {
			radioButton.setEnabled(enabled);
		}
	}

	public void setVisible(final T option, final boolean visible) {
		final RadioButton radioButton = _radioButtons.get(option);
		if (radioButton != null) {
			radioButton.setVisible(visible);

			// Finds the row whose column 0 holds this button and hides or shows its label in
			// column 1 as well, so the whole row appears or disappears.
			for (int row = 0; row < _mainTable.getRowCount(); row++) {
				Widget widget = _mainTable.getWidget(row, 0);
				if (widget instanceof RadioButton && widget.equals(radioButton)) {
					widget = _mainTable.getWidget(row, 1);
					widget.setVisible(visible);
				}
			}
		}
	}

	@Override
	public void setValue(final T value, final boolean fireEvents) {
		for (final T val : EnumSet.allOf(_enumClass)) {
			// Events are off so this sync does not re-enter the button handlers; a null value
			// leaves every button unchecked.
			_radioButtons.get(val).setValue(val.equals(value), false);
		}
		super.setValue(value, fireEvents);
	}

}
