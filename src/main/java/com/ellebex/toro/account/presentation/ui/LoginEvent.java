/*
 * Client events naming how a login happened: by the user, by remember-me cookie, or from an
 * existing session.
 */
package com.ellebex.toro.account.presentation.ui;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

public enum LoginEvent implements ClientEvent {
    LOGIN_BY_USER,
    LOGIN_BY_REMEMBER_ME_COOCKIE,
    LOGIN_BY_EXISTING_SESSION;

}
