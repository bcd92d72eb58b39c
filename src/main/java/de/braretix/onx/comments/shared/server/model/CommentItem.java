/*
 * Adapts a stored comment row to the generic item model: id, parent and author are read straight
 * from the row, the module is chosen from the type of the parent id, and accept hands this object
 * to a visitor.
 */
package de.braretix.onx.comments.shared.server.model;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;

/**
 * A comment as an {@link Item}; its parent is the commented item.
 */
public class CommentItem implements Item<CommentId> {

    /**
     * Held by reference, so each getter reflects the row's current state rather than a snapshot
     * taken at construction.
     */
    private final DBComment _comment;

    public CommentItem(@Nonnull final DBComment comment) {
        _comment = comment;
    }

    @Nonnull
    public DBComment getComment() {
        return _comment;
    }

    public PersonId getAuthorId() {
        return _comment.getAuthorId();
    }

    @Override
    public CommentId getId() {
        return _comment.getId();
    }

    @Override
    public ItemId getParentId() {
        return _comment.getParentId();
    }

    /**
     * @return the module of the commented item: images are in albums, files in the documents, all
     *         else in the workstream
     */
    @Override
    public ComponentType getModuleType() {
        // Album images are tested before drive documents; any other parent, including a null
        // parent id (instanceof is false for null), falls through to the workstream module.
        final ItemId parentId = _comment.getParentId();
        if (parentId instanceof AlbumImageId) {
            return StaticComponentType.ALBUMS;
        }
        if (parentId instanceof DriveDocumentId) {
            return StaticComponentType.DOCUMENT;
        }
        return StaticComponentType.WORKSTREAM;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Passing this with static type CommentItem lets overload resolution pick the most
        // specific visit method available for it.
        return visitor.visit(this);
    }
}
