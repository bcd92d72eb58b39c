/*
 * Holds one multi wiki row, its id and the id of the owning entity, which iBATIS sets through the
 * setters; toMultiWiki turns it into the immutable server model.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;

import javax.annotation.Nonnull;

/**
 * A row of the stored multi wikis, as iBATIS fills it.
 */
public class MultiWikiIbatisModel {

    private MultiWikiId _id;

    private EntityId _parentId;

    public MultiWikiId getId() {
        return _id;
    }

    public void setId(final MultiWikiId id) {
        _id = id;
    }

    public EntityId getParentId() {
        return _parentId;
    }

    public void setParentId(final EntityId parentId) {
        _parentId = parentId;
    }

    @Nonnull
    public MultiWiki toMultiWiki() {
        // MultiWiki declares both arguments @Nonnull, so both columns must have been filled.
        return new MultiWiki(_id, _parentId);
    }
}
