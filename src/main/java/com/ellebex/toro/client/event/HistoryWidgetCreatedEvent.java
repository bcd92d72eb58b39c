/*
 * Data-free ClientEvent with one shared constant, usable wherever events are dispatched.
 */
package com.ellebex.toro.client.event;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

public enum HistoryWidgetCreatedEvent implements ClientEvent
{
	INSTANCE
}
