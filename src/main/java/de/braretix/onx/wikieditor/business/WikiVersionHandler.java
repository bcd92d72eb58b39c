package de.braretix.onx.wikieditor.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;

/**
 * Provides the versions of wiki editors as items.
 */
public interface WikiVersionHandler extends ItemHandler<WikiVersionId, WikiVersionItem> {
}
