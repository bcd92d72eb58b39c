package de.braretix.onx.raweditor.business;

import de.braretix.onx.container.business.EntityModuleHandler;

/**
 * Provides the raw editor modules (four per entity, one per component type) of entities.
 */
public interface RawEditorModuleHandler extends EntityModuleHandler {
}
