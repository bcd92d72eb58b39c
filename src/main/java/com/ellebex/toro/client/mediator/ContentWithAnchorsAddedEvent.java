/*
 * A client event with a single INSTANCE, so it carries no data and one shared value serves every
 * use.
 */
package com.ellebex.toro.client.mediator;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

public enum ContentWithAnchorsAddedEvent implements ClientEvent {
    INSTANCE
}
