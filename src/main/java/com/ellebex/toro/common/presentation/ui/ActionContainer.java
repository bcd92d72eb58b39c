/*
 * Flow panel with the "actions" style in which every widget added through add(Widget) gets the
 * "actionsItem" style first.
 */
package com.ellebex.toro.common.presentation.ui;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class ActionContainer extends FlowPanel {

	public ActionContainer() {
		addStyleName("actions");
	}
	
	@Override
	public void add(Widget w) {
		w.addStyleName("actionsItem");
		super.add(w);
	}
	
}
