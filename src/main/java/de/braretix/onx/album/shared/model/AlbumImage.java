package de.braretix.onx.album.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An image of an album, as the current user sees it.
 */
public class AlbumImage implements JCMediaContent<AlbumImageId> {

    private static final long serialVersionUID = 1L;

    private AlbumImageId _id;

    private AlbumId _albumId;

    private GlobalId _parentOfAlbum;

    private String _filename;

    private String _title;

    private Date _createDate;

    /**
     * Starts empty, not null, so getMay and mayComment work before setMay is called.
     */
    private ImmutableSet<Action> _may = ImmutableSet.of();

    private PersonTeaserModel _author;

    private String _iconUrl;

    public AlbumImage() {
    }

    /**
     * @return the id, null for an image not stored yet
     */
    @Override
    public AlbumImageId getId() {
        return _id;
    }

    public void setId(@Nullable final AlbumImageId id) {
        _id = id;
    }

    public AlbumId getAlbumId() {
        return _albumId;
    }

    public void setAlbumId(final AlbumId albumId) {
        _albumId = albumId;
    }

    /**
     * @return the item the album of the image belongs to
     */
    @CheckForNull
    public GlobalId getParentOfAlbum() {
        return _parentOfAlbum;
    }

    public void setParentOfAlbum(@Nullable final GlobalId parentOfAlbum) {
        _parentOfAlbum = parentOfAlbum;
    }

    /**
     * @return the file of the image on the storage server
     */
    public String getFilename() {
        return _filename;
    }

    public void setFilename(final String filename) {
        _filename = filename;
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    public void setTitle(@Nullable final String title) {
        _title = title;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }

    /**
     * @return the actions the current user may do on the image
     */
    @Nonnull
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    /**
     * Null would make mayComment throw; pass ImmutableSet.of() for no actions.
     */
    public void setMay(@Nonnull final ImmutableSet<Action> may) {
        _may = may;
    }

    /**
     * @return the user who uploaded the image, null if unknown or not visible
     */
    @Override
    @CheckForNull
    public PersonTeaserModel getAuthor() {
        return _author;
    }

    public void setAuthor(@Nullable final PersonTeaserModel author) {
        _author = author;
    }

    /**
     * @return the icon of the file type of the image
     */
    @Override
    public String getIconUrl() {
        return _iconUrl;
    }

    public void setIconUrl(final String iconUrl) {
        _iconUrl = iconUrl;
    }

    /**
     * The comments of an image are the comments of the image itself.
     */
    @Override
    public ItemId getCommentParentId() {
        // The same value as getId, so it is null for an image not stored yet.
        return _id;
    }

    @Override
    public boolean mayComment() {
        // Only COMMENT_CREATE counts here; other actions in getMay have no effect on commenting.
        return _may.contains(StaticAction.COMMENT_CREATE);
    }
}
