/*
 * Client event with no payload; its single enum constant serves as the one shared instance.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

public enum SearchContextChangedEvent implements ClientEvent {
	INSTANCE;
}
