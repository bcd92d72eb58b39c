package de.braretix.onx.raweditor.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;

/**
 * Provides the raw editors as items.
 */
public interface RawEditorItemHandler extends ItemHandler<RawEditorId, RawEditorItem> {
}
