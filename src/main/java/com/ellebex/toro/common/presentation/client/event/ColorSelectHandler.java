/*
 * Receives each ColorSelectEvent through onColorSelection once a color is picked.
 */
package com.ellebex.toro.common.presentation.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface ColorSelectHandler extends EventHandler
{

	void onColorSelection(ColorSelectEvent event);

}
