package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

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
 * An image of an album was commented.
 */
public class ImageCommented extends AbstractAlbumImageMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    protected ImageCommented() {
    }

    /**
     * @param rootId
     *          the entity the album of the image belongs to, the origin of the message
     */
    public ImageCommented(@Nonnull final PersonId authorId, @Nonnull final AlbumImageId imageId,
            @Nonnull final EntityId rootId) {
        // The album id is passed as null to the superclass, so code that reads the album id from
        // an ImageCommented must allow for null. The commenter becomes the author, and the root
        // entity becomes the origin.
        super(WorkstreamMessageType.ALBUM_IMAGE_COMMENTED, authorId, rootId, imageId, null);
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public ImageCommented(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        // AlbumImageCreated shares the superclass, so this visit method is what tells a comment
        // apart from an upload.
        return visitor.visitImageCommented(this);
    }
}
