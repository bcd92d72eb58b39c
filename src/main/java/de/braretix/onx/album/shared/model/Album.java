package de.braretix.onx.album.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An album of images, as the current user sees it.
 */
public class Album implements Serializable {

    /**
     * Fixed so that serialized albums stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private AlbumId _id;

    private GlobalId _parentId;

    private String _title;

    private String _description;

    private String _location;

    private Date _createDate;

    private Date _editDate;

    private PersonTeaserModel _owner;

    /**
     * Set on its own and not derived from _albumImage, which holds at most one image.
     */
    private int _imageCount;

    private AlbumImage _albumImage;

    /**
     * Starts empty, not null, so getMay keeps its non-null promise before setMay is called; empty
     * means the user may do nothing.
     */
    private ImmutableSet<Action> _may = ImmutableSet.of();

    public Album() {
    }


    @CheckForNull
    public AlbumId getId() {
        return _id;
    }

    public void setId(@Nullable final AlbumId id) {
        _id = id;
    }

    /**
     * @return the item the album belongs to, e.g. an entity or a profile
     */
    public GlobalId getParentId() {
        return _parentId;
    }

    public void setParentId(final GlobalId parentId) {
        _parentId = parentId;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(final String title) {
        _title = title;
    }

    @CheckForNull
    public String getDescription() {
        return _description;
    }

    public void setDescription(@Nullable final String description) {
        _description = description;
    }

    @CheckForNull
    public String getLocation() {
        return _location;
    }

    public void setLocation(@Nullable final String location) {
        _location = location;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }

    public Date getEditDate() {
        return _editDate;
    }

    public void setEditDate(final Date editDate) {
        _editDate = editDate;
    }

    /**
     * @return the teaser of the owner, null if it is not loaded or the owner is gone
     */
    @CheckForNull
    public PersonTeaserModel getOwner() {
        return _owner;
    }

    public void setOwner(@Nullable final PersonTeaserModel owner) {
        _owner = owner;
    }

    public int getImageCount() {
        return _imageCount;
    }

    public void setImageCount(final int imageCount) {
        _imageCount = imageCount;
    }

    /**
     * @return the image shown for the album, null if the album has no images
     */
    @CheckForNull
    public AlbumImage getAlbumImage() {
        return _albumImage;
    }

    public void setAlbumImage(@Nullable final AlbumImage albumImage) {
        _albumImage = albumImage;
    }

    /**
     * @return the actions the current user may do on the album
     */
    @Nonnull
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    /**
     * Null here would break getMay's non-null promise; pass ImmutableSet.of() for no actions.
     */
    public void setMay(@Nonnull final ImmutableSet<Action> may) {
        _may = may;
    }
}
