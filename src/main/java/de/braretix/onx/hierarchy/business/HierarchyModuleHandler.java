package de.braretix.onx.hierarchy.business;

import de.braretix.onx.container.business.EntityModuleHandler;

/**
 * Serves the hierarchy module of entity pages (the tree of the child entities).
 */
public interface HierarchyModuleHandler extends EntityModuleHandler {
}
