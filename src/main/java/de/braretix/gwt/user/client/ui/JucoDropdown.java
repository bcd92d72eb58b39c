package de.braretix.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.Dropdown;

import de.braretix.onx.common.presentation.client.ui.DOMHelper;

import javax.annotation.Nullable;

/**
 * A bootstrap dropdown which removes its jQuery handlers when it is unloaded.
 */
@SuppressWarnings({"NullableProblems"})
public class JucoDropdown extends Dropdown {
	public JucoDropdown() {
	}

	public JucoDropdown(@Nullable final String caption) {
		super(caption);
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Handlers bound to this element are removed on every unload, after the superclass has
		// finished its own unload.
		DOMHelper.removeJQueryHandlers(this.getElement());
	}
}
