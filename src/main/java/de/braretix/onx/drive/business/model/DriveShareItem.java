package de.braretix.onx.drive.business.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.shared.model.DriveShareId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A share of the drive (a folder shared with persons) as an {@link Item}; the drive service keeps it and checks the access to it, so it has no parent here.
 */
public class DriveShareItem implements Item<DriveShareId> {

    private final DriveShareId _id;

    public DriveShareItem(@Nonnull final DriveShareId id) {
        _id = id;
    }

    @Override
    public DriveShareId getId() {
        return _id;
    }

    @Override
    @CheckForNull
    public ItemId getParentId() {
        // There is never a parent, because the drive service keeps the share and checks access to
        // it itself.
        return null;
    }

    @Override
    public ComponentType getModuleType() {
        // Shares use the same module type as drive files, not a type of their own.
        return StaticComponentType.DOCUMENT;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
