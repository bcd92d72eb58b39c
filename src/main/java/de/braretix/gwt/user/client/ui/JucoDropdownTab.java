package de.braretix.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.DropdownTab;

import de.braretix.onx.common.presentation.client.ui.DOMHelper;

import javax.annotation.Nullable;

/**
 * A bootstrap dropdown tab which removes its jQuery handlers when it is unloaded.
 */
@SuppressWarnings({"NullableProblems"})
public class JucoDropdownTab extends DropdownTab {
	public JucoDropdownTab() {
	}

	public JucoDropdownTab(@Nullable final String caption) {
		super(caption);
	}

	@Override
	protected void onUnload() {
		// Superclass unload runs first, then the jQuery handlers on the element are dropped.
		super.onUnload();
		DOMHelper.removeJQueryHandlers(this.getElement());
	}
}
