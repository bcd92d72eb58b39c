package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.Composite;

import javax.annotation.Nonnull;

/**
 * A spinning wait icon.
 */
public class WaitSpinner extends Composite {

	private final Icon _icon;

	/**
	 * Creates a wait spinner.
	 */
	public WaitSpinner() {
		_icon = new Icon(IconType.SPINNER);
		// Turns on the spinning animation; without it the icon is static.
		_icon.setSpin(true);
		initWidget(_icon);
		addStyleName("wait-spinner");
	}

	/**
	 * Creates a wait spinner with the given icon size.
	 * 
	 * @param size
	 *           the icon size
	 */
	public WaitSpinner(@Nonnull final IconSize size) {
		this();
		// Uses Icon.setSize, not setIconSize; the two call different Icon methods.
		setSize(size);
	}

	/**
	 * Sets the icon size.
	 * 
	 * @param size
	 *           the new icon size
	 */
	public void setIconSize(@Nonnull final IconSize size) {
		_icon.setIconSize(size);
	}

	/**
	 * Sets the icon size.
	 * 
	 * @param size
	 *           the new icon size
	 */
	public void setSize(@Nonnull final IconSize size) {
		_icon.setSize(size);
	}
}
