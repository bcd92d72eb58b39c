/*
 * Loads workstream messages by id from the data service and wraps each entry in a WorkstreamItem,
 * so the container layer can treat messages as items.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamMessageItemHandler;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WorkstreamMessageItemHandler} over the {@link WorkstreamDataService}.
 */
@Service
public class WorkstreamMessageItemHandlerImpl implements WorkstreamMessageItemHandler {

    @Autowired
    private WorkstreamDataService _workstreamDataService;

    @Override
    public ImmutableMap<WorkstreamMessageId, WorkstreamItem> getByIds(final ImmutableSet<WorkstreamMessageId> ids) {
        // Maps.transformValues gives a lazy view; ImmutableMap.copyOf calls the WorkstreamItem
        // constructor once per entry and fixes the result. Ids for which the data service returns
        // no entry do not appear in the map.
        return ImmutableMap.copyOf(Maps.transformValues(_workstreamDataService.getEntries(ids), WorkstreamItem::new));
    }
}
