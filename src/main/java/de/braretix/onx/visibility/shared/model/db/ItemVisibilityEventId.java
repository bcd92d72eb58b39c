package de.braretix.onx.visibility.shared.model.db;

import de.braretix.onx.common.shared.model.LongId;

/**
 * The id of a queued visibility event.
 */
public final class ItemVisibilityEventId extends LongId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public ItemVisibilityEventId() {
        // For serialization
    }

    /**
     * Identifies one queued row; a merged event collects several of them.
     */
    public ItemVisibilityEventId(final long id) {
        super(id);
    }
}
