package de.braretix.onx.wikieditor.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;

/**
 * Provides the wiki editors as items.
 */
public interface WikiEditorItemHandler extends ItemHandler<WikiEditorId, WikiEditorItem> {
}
