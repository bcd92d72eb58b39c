/*
 * Single-value client event fired at the start of logout.
 */
package com.ellebex.toro.account.presentation.ui;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

public enum LogoutEvent implements ClientEvent {
    INSTANCE,

}
