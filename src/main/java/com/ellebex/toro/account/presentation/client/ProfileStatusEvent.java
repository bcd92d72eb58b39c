/*
 * Single-value client event, fired by the login manager when a session check fails.
 */
package com.ellebex.toro.account.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

public enum ProfileStatusEvent implements ClientEvent {
    INSTANCE
}
