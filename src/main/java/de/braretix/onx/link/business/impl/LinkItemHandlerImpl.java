/*
 * Turns stored links into container items whose parent is the workstream message each link is
 * attached to. For a set of ids it loads the links through LinkService and, in a separate query,
 * the owning message ids through WorkstreamDataService. It then joins the two maps by link id, so
 * the result follows the order of the loaded links.
 */
package de.braretix.onx.link.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.link.business.LinkItemHandler;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.link.shared.server.model.LinkModel;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link LinkItemHandler}: the parent of a link is the workstream message it is
 * attached to.
 */
@Service
public class LinkItemHandlerImpl implements LinkItemHandler {

    @Autowired
    private LinkService _linkService;

    @Autowired
    private WorkstreamDataService _workstreamDataService;

    @Override
    public ImmutableMap<LinkId, LinkItem> getByIds(final ImmutableSet<LinkId> ids) {
        // Ids with no stored link are absent from this map, and so they are also absent from the
        // result, whatever the message lookup returns for them.
        final ImmutableMap<LinkId, LinkModel> links = _linkService.getByIds(ids);
        final ImmutableMap<ItemId, WorkstreamMessageId> messages = _workstreamDataService.getWorkstreamEntryIdsByAttachments(ids);
        final ImmutableMap.Builder<LinkId, LinkItem> result = ImmutableMap.builder();
        for (final Map.Entry<LinkId, LinkModel> e : links.entrySet()) {
            // A link that is attached to no message finds no entry in the message map, so its item
            // gets a null parent id.
            result.put(e.getKey(), new LinkItem(e.getValue(), messages.get(e.getKey())));
        }
        return result.build();
    }
}
