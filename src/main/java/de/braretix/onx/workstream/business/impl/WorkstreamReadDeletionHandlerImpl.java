/*
 * When items are deleted, removes the stored read dates for those items by delegating to the read
 * data service; the deletion context is not used.
 */
package de.braretix.onx.workstream.business.impl;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamReadDeletionHandler;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WorkstreamReadDeletionHandler}: the read dates of deleted items are
 * deleted with them.
 */
@Service
public class WorkstreamReadDeletionHandlerImpl implements WorkstreamReadDeletionHandler {

    /**
     * Wired to the concrete implementation class, so this handler relies on that class's
     * deleteReadDates.
     */
    @Autowired
    private WorkstreamReadDataServiceImpl _workstreamReadDataService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        _workstreamReadDataService.deleteReadDates(parentIds);
    }
}
