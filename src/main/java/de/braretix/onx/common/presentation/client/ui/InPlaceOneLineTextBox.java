/*
 * Single-line in-place text editor with a plain Label display; newlines in the edit value become
 * spaces.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Label;

public class InPlaceOneLineTextBox
extends AbstractInPlaceTextBox {

	public InPlaceOneLineTextBox() {
		super(new Label(), true);
	}

	@Override
    protected String getEditValue() {
		return _editWidget.getText().replace('\n', ' ');
	}
}
