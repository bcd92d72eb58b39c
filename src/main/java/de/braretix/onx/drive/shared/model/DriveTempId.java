package de.braretix.onx.drive.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * The id of a temporarily uploaded drive file.
 */
public class DriveTempId extends AbstractUUIDBasedItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public DriveTempId() {
    }

    public DriveTempId(@Nonnull final UUID id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.DRIVE_TEMP_DOCUMENT;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    @Nonnull
    public static DriveTempId fromUUID(@Nonnull final UUID id) {
        return new DriveTempId(id);
    }

    /**
     * Reads the id as clients send it (e.g. the temporary file id of a workstream posting): the
     * UUID the drive service gave the upload, or the id's string form "DRIVE_TEMP_DOCUMENT,uuid".
     */
    @Nonnull
    public static DriveTempId fromString(@Nonnull final String id) {
        // "DRIVE_TEMP_DOCUMENT,uuid" keeps the part after the first comma. Without a comma,
        // indexOf gives -1 and the whole string is parsed. Text that is not a UUID throws
        // IllegalArgumentException.
        return new DriveTempId(UUID.fromString(id.substring(id.indexOf(',') + 1)));
    }

    @Nonnull
    public UUID getUUID() {
        // Returns the same value as getId(), typed as UUID.
        return getId();
    }
}
