package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An image was added to an album.
 */
public class AlbumImageCreated extends AbstractAlbumImageMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    protected AlbumImageCreated() {
    }

    /**
     * @param rootId
     *          the entity the album belongs to, the origin of the message
     */
    public AlbumImageCreated(@Nonnull final AlbumImageId imageId, @Nonnull final AlbumId albumId,
            @Nonnull final PersonId ownerId, @Nonnull final EntityId rootId) {
        // The owner becomes the author, and the root entity, not the album, becomes the origin.
        // The image and album ids are held by the superclass.
        super(WorkstreamMessageType.ALBUM_IMAGE_CREATED, ownerId, rootId, imageId, albumId);
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public AlbumImageCreated(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        // ImageCommented shares the superclass but dispatches to its own visit method. Only the
        // visit method, not the type hierarchy, tells the two messages apart.
        return visitor.visitAlbumImageCreated(this);
    }
}
