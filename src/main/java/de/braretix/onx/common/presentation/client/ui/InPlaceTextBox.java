/*
 * Multi-line in-place text editor whose display keeps line breaks and whose edit value is returned
 * with newlines intact.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.LabelWithLinebreaks;

public class InPlaceTextBox
extends AbstractInPlaceTextBox {

	public InPlaceTextBox() {
		super(new LabelWithLinebreaks(), false);
	}

	@Override
    protected String getEditValue() {
		return _editWidget.getText();
	}
}
