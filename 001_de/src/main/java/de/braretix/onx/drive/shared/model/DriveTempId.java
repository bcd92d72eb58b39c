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

    @Nonnull
    public UUID getUUID() {
        return getId();
    }
}
