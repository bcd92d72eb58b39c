package de.braretix.onx.notifications.shared.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * Id of a notification of the old notification center.
 */
public final class NotificationId extends LongId {

    /**
     * Changing this value stops earlier serialized ids from being read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used only by serialization.
     */
    @Deprecated
    public NotificationId() {
    }

    public NotificationId(final long id) {
        super(id);
    }
}
