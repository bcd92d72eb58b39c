package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.SaveCKResult;

import java.io.Serializable;

/**
 * The answer to saving an entity: whether the html of its description had to be cleaned.
 */
public class UpdateEntityResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * May be null; the constructor stores it and the getter returns it unchecked.
     */
    private SaveCKResult _saveFCKResult;

    protected UpdateEntityResponse() {
        // for GWT serialization
    }

    public UpdateEntityResponse(final SaveCKResult saveFCKResult) {
        _saveFCKResult = saveFCKResult;
    }

    public SaveCKResult getSaveFCKResult() {
        return _saveFCKResult;
    }
}
