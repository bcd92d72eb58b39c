package de.braretix.onx.workstream.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Stores when the persons read the workstreams of items last.
 */
@ParametersAreNonnullByDefault
public interface WorkstreamReadDAO {

    /**
     * @return when the person read the workstreams of the given items last, for those read at all
     */
    @Nonnull
    ImmutableMap<ItemId, Date> getReadDates(PersonId personId, Set<ItemId> itemIds);

    /**
     * Stores (or replaces) when the person read the workstream of the item last.
     */
    void setReadDate(PersonId personId, ItemId itemId, Date readDate);

    /**
     * Removes the read dates of every person for the given items, since no person is passed. An
     * empty set deletes nothing.
     */
    void deleteByItemIds(Set<? extends ItemId> itemIds);
}
