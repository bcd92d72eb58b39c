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

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the messages about an image of an album: the image and the album, with their names.
 */
public abstract class AbstractAlbumImageMessage extends ActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    private AlbumImageId _imageId;

    private AlbumId _albumId;

    private String _albumName;

    private String _imageName;

    /**
     * Infrastructure constructor.
     */
    protected AbstractAlbumImageMessage() {
    }

    /**
     * @param rootId
     *          the entity the album of the image belongs to, the origin of the message
     */
    protected AbstractAlbumImageMessage(@Nonnull final WorkstreamMessageType type, @Nonnull final PersonId authorId,
            @Nonnull final EntityId rootId, @Nonnull final AlbumImageId imageId, @Nullable final AlbumId albumId) {
        // rootId is passed on as the origin of the message.
        super(type, authorId, rootId);
        _imageId = imageId;
        // albumId may be null. The album and image names are not set here and stay null until
        // their setters are called.
        _albumId = albumId;
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    protected AbstractAlbumImageMessage(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        // Image and album ids and names start null here. The handler of the message type fills
        // them in through the setters, so readers must allow null.
        super(message, author, may);
    }

    @CheckForNull
    public AlbumImageId getImageId() {
        return _imageId;
    }

    /**
     * Setters accept null, matching the nullable getters of messages built from their stored form.
     */
    public void setImageId(@Nullable final AlbumImageId imageId) {
        _imageId = imageId;
    }
    @CheckForNull
    public AlbumId getAlbumId() {
        return _albumId;
    }

    public void setAlbumId(@Nullable final AlbumId albumId) {
        _albumId = albumId;
    }
    @CheckForNull
    public String getAlbumName() {
        return _albumName;
    }

    public void setAlbumName(@Nullable final String albumName) {
        _albumName = albumName;
    }
    @CheckForNull
    public String getImageName() {
        return _imageName;
    }

    public void setImageName(@Nullable final String imageName) {
        _imageName = imageName;
    }
}
