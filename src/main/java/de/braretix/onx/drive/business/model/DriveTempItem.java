/*
 * Item view of a temporary upload that carries nothing but its id: it has no parent, reports the
 * TEMP_DOCUMENT module type and hands itself to the visitor overload for this class.
 */
package de.braretix.onx.drive.business.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.shared.model.DriveTempId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A file uploaded into the temporary storage of the drive service, as an {@link Item}; it belongs to nothing yet.
 */
public class DriveTempItem implements Item<DriveTempId> {

    private final DriveTempId _id;

    public DriveTempItem(@Nonnull final DriveTempId id) {
        _id = id;
    }

    @Override
    public DriveTempId getId() {
        return _id;
    }

    @Override
    @CheckForNull
    public ItemId getParentId() {
        // Always null, because the upload is not attached to any item yet.
        return null;
    }

    @Override
    public ComponentType getModuleType() {
        // TEMP_DOCUMENT rather than DOCUMENT keeps these apart from stored drive documents and
        // from shares.
        return StaticComponentType.TEMP_DOCUMENT;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
