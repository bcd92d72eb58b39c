package de.braretix.onx.common.deletion.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.ibatis.DBDeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * The records of the deletions (table delete_action).
 */
public interface DeleteActionDAO {

    /**
     * Records a deletion that happens now.
     */
    @Nonnull
    DeleteActionId create(@Nonnull ItemId itemToDeleteId, @Nonnull PersonId actorId, @Nonnull DeleteActionDescriptor descriptor,
            boolean archiveData);

    /**
     * Like the other create, but with the given deletion time instead of now.
     */
    @Nonnull
    DeleteActionId create(@Nonnull ItemId itemToDeleteId, @Nonnull PersonId actorId, @Nonnull DeleteActionDescriptor descriptor,
            boolean archiveData, @Nonnull DateTime deletedAt);

    @CheckForNull
    DeleteAction getById(@Nonnull DeleteActionId id);

    /**
     * After this, getCurrentDeleteAction no longer returns the action, as it returns only
     * unfinished ones.
     */
    void markDeleteActionAsFinished(@Nonnull DeleteActionId id);

    /**
     * @return the unfinished delete action of the running transaction, null if no deletion runs
     */
    @CheckForNull
    DeleteAction getCurrentDeleteAction();

    /**
     * The rows of all deletions of the item, as stored; empty if there are none.
     */
    @Nonnull
    ImmutableList<DBDeleteAction> getByItemId(@Nonnull ItemId deletedItemId);

    /**
     * @return the number of delete actions older than the date
     */
    int getNumberOfRecordsToDelete(@Nonnull DateTime deleteBeforeDate);

    /**
     * Deletes the delete actions older than the date.
     *
     * @return the number of deleted records
     */
    int deleteOldRecords(@Nonnull DateTime deleteBeforeDate);

    /**
     * Removes the record of one deletion by its id.
     */
    void delete(@Nonnull DeleteActionId deleteActionId);
}
