package de.braretix.onx.common.deletion.model;

import de.braretix.onx.common.deletion.persistence.ibatis.DBDeleteAction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * One deletion: who deleted which item when, and whether the deleted data is archived (kept in the
 * shadow tables for the data retention time).
 */
public final class DeleteAction {

    private final DeleteActionId _id;

    private final String _itemId;

    /**
     * Null when the row has no person.
     */
    private final Long _personId;

    private final DeleteActionDescriptor _descriptor;

    private final boolean _archiveData;

    private final Date _deletedAt;

    /**
     * Set once the deletion has completed; see DeleteActionDAO.markDeleteActionAsFinished.
     */
    private final boolean _finished;

    public DeleteAction(@Nonnull final DBDeleteAction model) {
        _id = new DeleteActionId(model.getId());
        _itemId = model.getItemId();
        _personId = model.getPersonId();
        // A missing descriptor reads as DEFAULT; a stored name that is no constant makes valueOf
        // throw IllegalArgumentException.
        _descriptor = model.getDescriptor() != null ? DeleteActionDescriptor.valueOf(model.getDescriptor()) : DeleteActionDescriptor.DEFAULT;
        _archiveData = model.isArchiveData();
        // Copied since Date is mutable; the getter copies again, so the stored date cannot be
        // changed from outside.
        _deletedAt = model.getDeletedAt() != null ? new Date(model.getDeletedAt().getTime()) : null;
        _finished = model.isFinished();
    }

    @Nonnull
    public DeleteActionId getId() {
        return _id;
    }

    /**
     * @return the string form of the id of the deleted item
     */
    @CheckForNull
    public String getItemId() {
        return _itemId;
    }

    /**
     * @return the number of the person who deleted
     */
    @CheckForNull
    public Long getPersonId() {
        return _personId;
    }

    @Nonnull
    public DeleteActionDescriptor getDescriptor() {
        return _descriptor;
    }

    /**
     * @return true if the deleted data is kept in the shadow tables
     */
    public boolean isArchiveData() {
        return _archiveData;
    }

    @CheckForNull
    public Date getDeletedAt() {
        return _deletedAt == null ? null : new Date(_deletedAt.getTime());
    }

    public boolean isFinished() {
        return _finished;
    }

    @Override
    public String toString() {
        return "DeleteAction[" + _id + ", item " + _itemId + ", " + _descriptor + "]";
    }
}
