/*
 * Declares the persistence operations on the queue of item visibility events. Events are inserted
 * per item and event type, or for the members of an entity, and are fetched in batches as
 * DBItemVisibilityEvent rows. Handled events are removed by their ItemVisibilityEventId.
 * Maintenance calls clear the queue, queue work for all entities, release stuck events and report
 * the queue size.
 */
package de.braretix.onx.visibility.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.visibility.shared.model.db.DBItemVisibilityEvent;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.util.Set;

/**
 * The queue of visibility events of items.
 */
public interface ItemVisibilityEventDAO {

    void insertNewEmptyEvent(GlobalId itemId);

    void insertNewEvents(SetMultimap<? extends GlobalId, VisibilityEventType> newEvents);

    void insertNewEventsForMembersOfEntity(EntityId entityId, VisibilityEventType eventType);

    ImmutableList<DBItemVisibilityEvent> fetchNextEvents(int itemCount);

    void deleteByIds(Set<ItemVisibilityEventId> ids);

    void deleteAllEvents();

    void insertForAllEntities();

    void unlockStuckEvents(long minProgressDuration);

    int getQueueSize();
}
