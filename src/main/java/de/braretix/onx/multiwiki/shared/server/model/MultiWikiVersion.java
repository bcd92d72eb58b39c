/*
 * Immutable server model of a multi wiki version: its id, the owning wiki as its Item parent, the
 * author and the creation time. The creation date is copied on the way in and on the way out, so
 * no caller can change the stored time.
 */
package de.braretix.onx.multiwiki.shared.server.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * A stored version of a multi wiki; as an {@link Item} its parent is the multi wiki.
 */
public class MultiWikiVersion implements Item<MultiWikiVersionId> {

    private final MultiWikiVersionId _id;

    private final MultiWikiId _parentId;

    private final PersonId _authorId;

    private final Date _createDate;

    public MultiWikiVersion(@Nonnull final MultiWikiVersionId id, @Nonnull final MultiWikiId parentId,
            @Nonnull final PersonId authorId, @Nonnull final Date createDate) {
        _id = id;
        _parentId = parentId;
        _authorId = authorId;
        // Copying the Date means a later createDate.setTime by the caller leaves the version
        // unchanged; a null date fails here with a NullPointerException.
        _createDate = new Date(createDate.getTime());
    }

    @Override
    public MultiWikiVersionId getId() {
        return _id;
    }

    @Override
    public MultiWikiId getParentId() {
        return _parentId;
    }

    @Nonnull
    public PersonId getAuthorId() {
        return _authorId;
    }

    @Nonnull
    public Date getCreateDate() {
        // Each call returns a fresh Date, so changing the returned object doesn't alter the stored
        // time.
        return new Date(_createDate.getTime());
    }

    @Override
    public ComponentType getModuleType() {
        // Same module type as MultiWiki, so versions count as part of the multi wiki module.
        return StaticComponentType.MULTI_WIKI;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
