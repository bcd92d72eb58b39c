/*
 * Responds to deleted items in two steps. First it removes the deleted items as attachments from
 * the messages they were attached to. Then it collects the messages whose origin or attributes
 * refer to the deleted items, cascades the deletion to them, and deletes them with
 * deleteDependentMessages. The cascade runs before that final call.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamMessageDeletionHandler;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WorkstreamMessageDeletionHandler}: the messages in the workstreams of
 * deleted items and the messages about deleted items are deleted, after the items that depend on
 * them (comments, likes, attachments); deleted attachments are removed from their messages.
 */
@Service
public class WorkstreamMessageDeletionHandlerImpl implements WorkstreamMessageDeletionHandler {

    @Autowired
    @Lazy
    private WorkstreamService _workstreamService;

    @Autowired
    private WorkstreamDataService _workstreamDataService;

    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // deleted attachments leave their messages
        final ImmutableMap<ItemId, WorkstreamMessageId> attachedTo = _workstreamDataService.getWorkstreamEntryIdsByAttachments(parentIds);
        // Each deleted attachment maps to exactly one message, so this issues one delete per
        // attachment.
        for (final Map.Entry<ItemId, WorkstreamMessageId> e : attachedTo.entrySet()) {
            _workstreamDataService.deleteAttachment(e.getValue(), e.getKey());
        }

        // Subtracting parentIds drops messages that are themselves among the deleted items.
        // Example: parentIds {I, M}, origin hits {M, N} and attribute hits {N, P} give the union
        // {M, N, P}, which leaves {N, P}.
        final ImmutableSet<WorkstreamMessageId> messageIds = ImmutableSet.copyOf(Sets.difference(
                Sets.union(_workstreamService.getWorkstreamMessageIdsByOrigins(parentIds),
                        _workstreamService.getWorkstreamMessageIdsByAttributes(parentIds)),
                parentIds));
        // Returns early so that no cascade is started for an empty set.
        if (messageIds.isEmpty()) {
            return;
        }
        // The order matters: the cascade over the messages' own dependents runs before the
        // messages themselves are deleted.
        _cascadeDeleteService.cascadeDelete(messageIds, deletionContext);
        _workstreamService.deleteDependentMessages(messageIds, deletionContext);
    }
}
