package de.braretix.onx.design.shared.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * Id of a stored theme.
 */
public final class ThemeId extends LongId {

    /**
     * Fixed so that serialized ids stay readable after changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used only by serialization.
     */
    @Deprecated
    public ThemeId() {
    }

    public ThemeId(final long id) {
        super(id);
    }
}
