package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * The id of a change (a saved state) of a drive folder, as the drive service reports it.
 */
public final class DriveChangeId extends StringId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public DriveChangeId() {
        // Public as well as deprecated because serialization needs an accessible no-argument
        // constructor; other code should use the String constructor.
        super();
    }

    public DriveChangeId(@Nonnull final String id) {
        super(id);
    }
}
