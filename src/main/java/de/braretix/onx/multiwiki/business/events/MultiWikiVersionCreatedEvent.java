/*
 * Server event that carries the entity and its newly stored multi wiki version.
 * MultiWikiServiceImpl posts it on the event bus after saving a version, as the last of that
 * save's events, and after restoring one.
 */
package de.braretix.onx.multiwiki.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new version of the multi wiki of an entity was saved.
 */
@ParametersAreNonnullByDefault
public class MultiWikiVersionCreatedEvent implements ServerEvent {

    private final EntityId _entityId;

    private final MultiWikiVersionId _versionId;

    /**
     * Both ids are required and kept as given; the entity id is the parent of the wiki, not the id
     * of the wiki itself.
     */
    public MultiWikiVersionCreatedEvent(final EntityId entityId, final MultiWikiVersionId versionId) {
        _entityId = entityId;
        _versionId = versionId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public MultiWikiVersionId getVersionId() {
        return _versionId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("entityId", _entityId)
                .add("versionId", _versionId)
                .toString();
    }
}
