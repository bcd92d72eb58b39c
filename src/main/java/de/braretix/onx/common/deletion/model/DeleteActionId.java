package de.braretix.onx.common.deletion.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * The id of a {@link DeleteAction}; the shadow table rows of a deletion refer to it.
 */
public final class DeleteActionId extends LongId {

    /**
     * Keep unchanged so serialized ids stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public DeleteActionId() {
        // For serialization
    }

    /**
     * E.g. the id of a delete_action row.
     */
    public DeleteActionId(final long id) {
        super(id);
    }
}
