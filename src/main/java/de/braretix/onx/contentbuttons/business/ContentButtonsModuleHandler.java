package de.braretix.onx.contentbuttons.business;

import de.braretix.onx.container.business.EntityModuleHandler;

/**
 * Serves the content buttons module of entity pages.
 */
public interface ContentButtonsModuleHandler extends EntityModuleHandler {
}
