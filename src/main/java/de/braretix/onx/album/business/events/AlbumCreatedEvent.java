/*
 * Immutable event that AlbumServiceImpl.insertDBAlbum posts on the event bus once an album has its
 * id and dates, carrying that album and whether a feed message is wanted.
 */
package de.braretix.onx.album.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An album was created.
 */
@ParametersAreNonnullByDefault
public class AlbumCreatedEvent implements ServerEvent {

    private final DBAlbum _album;

    /**
     * Passed through from the caller of insertDBAlbum; getOrCreateDefaultAlbum always passes false
     * for the default albums it creates.
     */
    private final boolean _generateFeedMessage;

    public AlbumCreatedEvent(final DBAlbum album, final boolean generateFeedMessage) {
        _album = album;
        _generateFeedMessage = generateFeedMessage;
    }

    @Nonnull
    public DBAlbum getAlbum() {
        return _album;
    }

    public boolean isGenerateFeedMessage() {
        return _generateFeedMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("album", _album)
                .add("generateFeedMessage", _generateFeedMessage)
                .toString();
    }
}
