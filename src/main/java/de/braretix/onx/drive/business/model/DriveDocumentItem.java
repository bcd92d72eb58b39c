/*
 * Immutable value of one indexed drive document, built by the Kafka consumer from a published
 * record and by the iBATIS row model when read back. Every instance reports the DOCUMENT module
 * type and hands itself to the visitor overload for this class.
 */
package de.braretix.onx.drive.business.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A file of the drive as an {@link Item}; its parent is the item (e.g. entity or posting) it is
 * stored for.
 */
public class DriveDocumentItem implements Item<DriveDocumentId> {

    private final DriveDocumentId _id;

    /**
     * May be null, in which case getParentId reports no parent.
     */
    private final ItemId _parentId;

    private final String _name;

    /**
     * Size in bytes; the consumer stores 0 when the record carries none.
     */
    private final long _fileSize;

    private final String _mimeType;

    /**
     * Never null; the consumer falls back to the time of reading when a record has no change date.
     */
    private final DateTime _changeDate;

    public DriveDocumentItem(@Nonnull final DriveDocumentId id, @Nullable final ItemId parentId, @Nonnull final String name,
            final long fileSize, @Nullable final String mimeType, @Nonnull final DateTime changeDate) {
        _id = id;
        _parentId = parentId;
        _name = name;
        _fileSize = fileSize;
        _mimeType = mimeType;
        _changeDate = changeDate;
    }

    @Override
    public DriveDocumentId getId() {
        return _id;
    }

    @Override
    @CheckForNull
    public ItemId getParentId() {
        return _parentId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * @return the size of the file in bytes
     */
    public long getFileSize() {
        return _fileSize;
    }

    @CheckForNull
    public String getMimeType() {
        return _mimeType;
    }

    /**
     * @return when the file was changed last
     */
    @Nonnull
    public DateTime getChangeDate() {
        return _changeDate;
    }

    @Override
    public ComponentType getModuleType() {
        // DOCUMENT is the same module type that shares report, while temporary uploads use
        // TEMP_DOCUMENT.
        return StaticComponentType.DOCUMENT;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
