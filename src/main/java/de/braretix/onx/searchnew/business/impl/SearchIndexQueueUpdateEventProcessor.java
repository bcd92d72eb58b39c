/*
 * Converts one batch of update events of a single type into search index queue entries and hands
 * them to the search index service. The event type dispatches to
 * UpdateEventTypeToDBSearchIndexQueueEntriesVisitor, which receives the item ids together with the
 * children, workstream and settings services and builds the entries.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.business.UpdateEventProcessor;
import de.braretix.onx.events.shared.server.model.UpdateEventType;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Turns the queued update events into entries of the search index queue, which
 * {@link SearchIndexService#updateSearchIndex()} then indexes.
 */
@Service
@ParametersAreNonnullByDefault
public class SearchIndexQueueUpdateEventProcessor implements UpdateEventProcessor {

    @Autowired
    private SearchIndexService _searchIndexService;

    @Autowired
    private EntityChildrenService _entityChildrenService;

    @Autowired
    private WorkstreamService _workstreamService;

    @Autowired
    private Settings _settings;

    @Override
    public void processEventsOfType(final UpdateEventType type, final Set<ItemId> itemIds) {
        // A new visitor is created per call to hold this batch's ids. Its result for the event
        // type is queued in one call.
        _searchIndexService.queueItemsForIndex(type.accept(
                new UpdateEventTypeToDBSearchIndexQueueEntriesVisitor(itemIds, _entityChildrenService, _workstreamService,
                        _settings)));
    }
}
