package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.container.server.i18n.EntityPrintPreviewMessages;
import de.braretix.onx.container.shared.i18n.NotificationCenterEntityMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Server side extension of {@link LocalizedMessages}.
 */
public interface ServerLocalizedMessages extends LocalizedMessages {

	/**
	 * Server-only message bundles are added here, kept apart from the shared LocalizedMessages
	 * interface.
	 */
	@Nonnull
	EntityPrintPreviewMessages entityPrintPreviewMessages();

	/**
	 * Returns the locale of these messages as a non-null string, not as a Locale object.
	 */
	@Nonnull
	String getLocale();

	/**
	 * Messages used for CSV export; never null.
	 */
	@Nonnull
	CsvExportConstants csvExportConstants();

	/**
	 * Messages for the notification center as a whole; per entity type messages come from
	 * notificationCenterEntityMessages.
	 */
	@Nonnull
	NotificationCenterMessages notificationCenterMessages();

	/**
	 * Get message for an entity type.
	 *
	 * @param entityType
	 *            The type of the entity, may be {@code null}.
	 * @return the messages for the entity type, not {@code null}
	 */
	@Nonnull
	NotificationCenterEntityMessages notificationCenterEntityMessages(@Nullable EntityType entityType);
}
