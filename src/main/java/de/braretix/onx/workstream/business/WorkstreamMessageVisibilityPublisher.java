package de.braretix.onx.workstream.business;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Publishes who may see the published postings in the workstreams of entities, so the services
 * that keep their attachments can check the access.
 */
public interface WorkstreamMessageVisibilityPublisher {

    /**
     * Publishes the visibility of the published postings in the workstreams of the entities: they
     * may be seen by those who may see the entity.
     */
    void publishVisibilitiesForPublishedPosts(@Nonnull Set<EntityId> entityIds);
}
