package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The anchors (link targets like "#chapter-2") in the texts of the components of entities.
 */
public interface EntityAnchorService {

    /**
     * Reads the texts of the given components of the entities again and stores their anchors.
     */
    void indexComponents(@Nonnull ImmutableSetMultimap<EntityAnchorComponent, EntityId> entitiesPerComponent);

    /**
     * The anchors of the entities the user may read, by entity.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, String> getAnchors(@Nonnull ImmutableSet<EntityId> entityIds,
            @Nonnull AuthorizationCheckContext authorizationContext);

    /**
     * The components of the entity whose texts hold the anchor; empty when the user may not read the
     * entity.
     */
    @Nonnull
    ImmutableSet<EntityAnchorComponent> getComponentsForHash(@Nonnull EntityId entityId, @Nonnull String hash,
            @Nonnull AuthorizationCheckContext authorizationContext);

    /**
     * The tab of the entity page that shows the anchor: the information tab for the description,
     * the dashboard for the other components; null when the anchor is unknown.
     */
    @CheckForNull
    EntityTab getTabForHash(@Nonnull EntityId entityId, @Nonnull String hash, @Nonnull AuthorizationCheckContext authorizationContext);
}
