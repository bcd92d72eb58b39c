/*
 * Contract for a listener that receives one ClientEvent of type T per call.
 */
package com.ellebex.toro.client.event;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

public interface EventListener<T extends ClientEvent>
{
	void handleEvent(T eventToComplete);	
}
