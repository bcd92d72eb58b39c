/*
 * Lists the member actions an entity supports; getName reports each action by its constant name.
 */
package de.braretix.connect.api.entity.model;

import de.braretix.connect.api.common.model.Action;

public enum EntityAction
        implements Action {
    // MEMBER_ACTIONS
    JOIN,

    LEAVE,

    ACCEPT_INVITATION,

    ACCEPT_DECLINED_INVITATION,

    DECLINE_INVITATION,

    SEND_JOIN_REQUEST,

    WITHDRAW_JOIN_REQUEST,

    ACCEPT_JOIN_REQUEST,

    DECLINE_JOIN_REQUEST,

    SUBSCRIBE,

    UNSUBSCRIBE,

    ENABLE_NOTIFICATIONS,

    DISABLE_NOTIFICATIONS,

    EVENT_ATTEND,

    EVENT_DONT_ATTEND,

    EVENT_MAYBE_ATTEND;

    /**
     * Built on name(), so renaming a constant changes the string clients see.
     */
    @Override
    public String getName() {
        return name();
    }
}
