package de.braretix.onx.container.shared.model;

import java.io.Serializable;

/**
 * The data a module (component) of an entity page shows, loaded by the module's handler.
 */
public interface ModuleData extends Serializable {

    /**
     * @return false if the module has nothing to show, so it can be hidden; modules without
     *         optional content always have data
     */
    default boolean hasData() {
        // Default for modules whose content is never optional; modules that can be empty override
        // this so they can be hidden.
        return true;
    }
}
