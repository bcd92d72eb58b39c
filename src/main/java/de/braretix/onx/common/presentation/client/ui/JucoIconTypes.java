/*
 * Icon types used for the all, add and delete actions.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;

public final class JucoIconTypes {

	public static final IconType ALL = IconType.SEARCH;
	public static final IconType ADD = IconType.PLUS;
	public static final IconType DELETE = IconType.TRASH;
}
