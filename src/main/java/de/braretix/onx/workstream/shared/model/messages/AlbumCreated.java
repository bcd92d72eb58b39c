package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.AlbumId;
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
 * An album was created.
 */
public class AlbumCreated extends ActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the creating constructor or the setter. A message rebuilt from its stored form
     * has null here until setAlbumId is called.
     */
    private AlbumId _albumId;

    /**
     * No constructor sets the title, so it stays null until setAlbumTitle is called.
     */
    private String _albumTitle;

    /**
     * Infrastructure constructor.
     */
    protected AlbumCreated() {
    }

    /**
     * @param rootId
     *          the entity the album belongs to, the origin of the message
     */
    public AlbumCreated(@Nonnull final AlbumId albumId, @Nonnull final PersonId ownerId, @Nonnull final EntityId rootId) {
        // The owner becomes the author of the message, and the root entity, not the album, becomes
        // its origin.
        super(WorkstreamMessageType.ALBUM_CREATED, ownerId, rootId);
        _albumId = albumId;
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public AlbumCreated(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    @CheckForNull
    public AlbumId getAlbumId() {
        return _albumId;
    }

    public void setAlbumId(@Nullable final AlbumId albumId) {
        _albumId = albumId;
    }
    @CheckForNull
    public String getAlbumTitle() {
        return _albumTitle;
    }

    public void setAlbumTitle(@Nullable final String albumTitle) {
        _albumTitle = albumTitle;
    }
    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        return visitor.visitAlbumCreated(this);
    }
}
