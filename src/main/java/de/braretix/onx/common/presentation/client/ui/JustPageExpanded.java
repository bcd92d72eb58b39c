/*
 * Base page that starts with its content expanded.
 */
package de.braretix.onx.common.presentation.client.ui;

public class JustPageExpanded extends JustBasePageImpl {

	public JustPageExpanded() {
		super();
		setContentExpanded(true);
	}

}
