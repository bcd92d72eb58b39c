/*
 * Carries an attached image with its album image id, title, and like and comment counts. The id
 * stays null until setId fills it in.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.onx.album.shared.model.AlbumImageId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An image attached to a workstream message; it is kept in an album.
 */
public class ImageAttachment extends Attachment {

    private static final long serialVersionUID = 1L;

    private AlbumImageId _id;

    private String _url;

    private String _title;

    private int _likeCount;

    private int _commentCount;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    ImageAttachment() {
    }

    /**
     * @param url
     *          the file of the image
     */
    public ImageAttachment(@Nullable final AlbumImageId id, @Nonnull final String url, @Nullable final String title,
            final int likeCount, final int commentCount) {
        // Strings and counts are stored as given, with no check for negative counts or empty text.
        _id = id;
        _url = url;
        _title = title;
        _likeCount = likeCount;
        _commentCount = commentCount;
    }

    @Override
    @CheckForNull
    public AlbumImageId getId() {
        return _id;
    }

    /**
     * Replaces the null id of an unsaved image; getId then returns this value as the attachment's
     * ItemId.
     */
    public void setId(@Nonnull final AlbumImageId id) {
        _id = id;
    }

    /**
     * @return the file of the image
     */
    @Nonnull
    public String getUrl() {
        return _url;
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    public int getLikeCount() {
        return _likeCount;
    }

    public int getCommentCount() {
        return _commentCount;
    }

    @Override
    public <T> T accept(@Nonnull final AttachmentVisitor<T> visitor) {
        // The static type of this selects the ImageAttachment overload of visit.
        return visitor.visit(this);
    }
}
