/*
 * Empty flow panel whose style names are replaced by "clear".
 */
package com.ellebex.toro.common.presentation.ui;

import com.google.gwt.user.client.ui.FlowPanel;

public class ClearFloatPanel extends FlowPanel
{
	public ClearFloatPanel()
    {
	    setStyleName("clear");
    }
}
