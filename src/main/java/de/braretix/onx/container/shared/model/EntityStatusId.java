package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * The id of a configured status of an entity type (e.g. draft, published, archived).
 */
public final class EntityStatusId extends LongId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public EntityStatusId() {
        // For serialization
    }

    /**
     * The number is handed to LongId unchanged.
     */
    public EntityStatusId(final long id) {
        super(id);
    }
}
