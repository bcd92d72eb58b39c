/*
 * Publishes visibility for the microblog postings of a set of entities. It finds the messages that
 * originate in those entities and keeps only the published microblog postings whose origin is an
 * entity. For each such posting, it sends the posting id and its origin entity's permission
 * expressions to the item privacy producer. The expressions come from one function built for all
 * the given entities and are then applied per posting.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.container.business.EntityPermissionService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.drive.business.DriveAction;
import de.braretix.onx.drive.business.ItemPrivacyProducer;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamMessageVisibilityPublisher;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WorkstreamMessageVisibilityPublisher}: a published posting gets the
 * permission expressions of the entity it was written in.
 */
@Service
public class WorkstreamMessageVisibilityPublisherImpl implements WorkstreamMessageVisibilityPublisher {

    /**
     * Expressions are requested for every drive action, so each posting receives a complete
     * action-to-expression map.
     */
    private static final ImmutableSet<DriveAction> ALL_DRIVE_ACTIONS = ImmutableSet.copyOf(DriveAction.values());

    @Autowired
    private WorkstreamDataService _workstreamDataService;

    @Autowired
    @Lazy
    private EntityPermissionService _entityPermissionService;

    @Autowired
    private ItemPrivacyProducer _itemPrivacyProducer;

    @Override
    public void publishVisibilitiesForPublishedPosts(final Set<EntityId> entityIds) {
        // Skips all work when the set is empty or the producer is not ready; in that case this
        // call sends nothing.
        if (entityIds.isEmpty() || !_itemPrivacyProducer.isReady()) {
            return;
        }
        // Looks up by origin only, so postings that refer to an entity in some other way are not
        // covered.
        final ImmutableSet<WorkstreamMessageId> messageIds = _workstreamDataService.getWorkstreamMessageIdsByOrigins(entityIds);
        if (messageIds.isEmpty()) {
            return;
        }
        // Built once for all entity ids before the loop, so the permission lookup is not repeated
        // for each message.
        final Function<EntityId, ImmutableMap<DriveAction, BoolExpr>> expressions = _entityPermissionService
                .expressionsForEntityFunction(entityIds, ALL_DRIVE_ACTIONS);
        for (final DBWorkstreamMessage message : _workstreamDataService.getEntries(messageIds).values()) {
            // Skips unpublished messages, other message types, and messages whose origin is not an
            // entity; the instanceof test also guards the cast below.
            if (message.isPublished() && message.getType() == WorkstreamMessageType.MICROBLOG_POSTING
                    && message.getOriginItemId() instanceof EntityId) {
                _itemPrivacyProducer.send(message.getId(), expressions.apply((EntityId) message.getOriginItemId()));
            }
        }
    }
}
