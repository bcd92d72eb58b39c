/*
 * Dialog that shows a ColorPickerWidget starting at the given color and offers Pick and Cancel
 * buttons. Pick reads the hex text from the page element with the id "colorPickerPlugHex", fires a
 * ColorSelectEvent carrying a new Color to the handlers registered on this dialog, and then closes
 * it. Cancel only closes the dialog.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.event.ColorSelectEvent;
import com.ellebex.toro.common.presentation.client.event.ColorSelectHandler;
import com.ellebex.toro.common.presentation.client.event.HasColorSelectHandlers;
import com.ellebex.toro.common.shared.model.Color;
import com.github.gwtbootstrap.client.ui.constants.ButtonType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;

public class ColorPickerDialog extends JCDialogBox implements HasColorSelectHandlers
{

	public ColorPickerDialog(final Color color)
	{
		super(false, true);
		initGUI(color);
	}

	private void initGUI(final Color color)
	{

		final ClickHandler closeListener = event -> hide();
		final ClickHandler submitListener = event -> {
			// read the hex code from the color picker's input element
			String hexCode = DOM.getElementById("colorPickerPlugHex").getPropertyString("value");
			// The event is fired before the dialog hides, so handlers run while it is still
			// showing.
			ColorSelectEvent.fire(ColorPickerDialog.this, new Color(hexCode));

			hide();
		};

		setText(I18nMediator.BASIC.pickColor());
		setContent(new ColorPickerWidget(color));

		addButton(new JCButton(I18nMediator.BASIC.pick(), submitListener));

		JCButton cancelButton = new JCButton(I18nMediator.BASIC.abbrechen(), closeListener);
		cancelButton.setType(ButtonType.LINK);
		addButton(cancelButton);
	}

	@Override
	public HandlerRegistration addColorSelectHandler(final ColorSelectHandler handler)
	{
		// Handlers are stored on this dialog, which is the source passed to ColorSelectEvent.fire,
		// so they receive the events fired on Pick.
		return this.addHandler(handler, ColorSelectEvent.getType());
	}

}
