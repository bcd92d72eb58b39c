package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The anchors (link targets inside the texts) of the components of entities.
 */
public interface EntityAnchorDAO {

    /**
     * The anchors of the entities by entity and component.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityAnchorRow> getAnchors(@Nonnull Set<EntityId> entityIds);

    /**
     * Replaces the anchors of the component of the entity.
     */
    void replaceAnchors(@Nonnull EntityId entityId, @Nonnull EntityAnchorComponent component, @Nonnull Set<String> anchors);

    /**
     * One stored anchor.
     */
    final class EntityAnchorRow {
        /**
         * Filled through the setters. getAnchors keys these rows by their entityId property. The
         * class has no equals or hashCode, so in the set multimap two rows with equal fields are
         * still told apart only by identity.
         */
        private EntityId _entityId;
        private EntityAnchorComponent _component;
        private String _anchor;

        public EntityId getEntityId() {
            return _entityId;
        }

        public void setEntityId(final EntityId entityId) {
            _entityId = entityId;
        }

        public EntityAnchorComponent getComponent() {
            return _component;
        }

        public void setComponent(final EntityAnchorComponent component) {
            _component = component;
        }

        public String getAnchor() {
            return _anchor;
        }

        public void setAnchor(final String anchor) {
            _anchor = anchor;
        }
    }
}
