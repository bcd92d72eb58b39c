/*
 * Binds the shared number id reader to IdType.NOTIFICATION_ID, so "NOTIFICATION,42" and a bare 42
 * both arrive in create as 42.
 */
package de.braretix.onx.common.rest;

import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.notifications.shared.model.NotificationId;

/**
 * Reads a {@link NotificationId} from {@code "NOTIFICATION,42"} or {@code 42}.
 */
public class NotificationIdDeserializer extends AbstractLongIdDeserializer<NotificationId> {

    private static final long serialVersionUID = 1L;

    public NotificationIdDeserializer() {
        super(NotificationId.class, IdType.NOTIFICATION_ID);
    }

    @Override
    protected NotificationId create(final long id) {
        // Only wraps the number; prefix handling and bad input are dealt with by the base class.
        return new NotificationId(id);
    }
}
