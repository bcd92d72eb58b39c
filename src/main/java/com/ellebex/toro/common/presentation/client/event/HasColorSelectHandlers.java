/*
 * Lets a color source register ColorSelectHandlers and returns a registration that can remove them
 * later.
 */
package com.ellebex.toro.common.presentation.client.event;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasColorSelectHandlers extends HasHandlers
{

	HandlerRegistration addColorSelectHandler(ColorSelectHandler handler);
}
