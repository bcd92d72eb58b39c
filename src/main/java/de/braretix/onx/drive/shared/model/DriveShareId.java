/*
 * Item id of a drive share: a UUID whose item type is SHARE, which visitors reach through the
 * overload for this class.
 */
package de.braretix.onx.drive.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * The id of a drive share.
 */
public class DriveShareId extends AbstractUUIDBasedItemId {

    /**
     * Fixed serial version, so serialized ids keep deserializing while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public DriveShareId() {
    }

    public DriveShareId(@Nonnull final UUID id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.SHARE;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

}
