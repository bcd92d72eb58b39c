package de.braretix.onx.wikieditor.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;

/**
 * Provides the backups of wiki editors as items.
 */
public interface WikiBackupItemHandler extends ItemHandler<WikiBackupId, WikiBackupItem> {
}
