package de.braretix.onx.comments.shared.model.db;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A stored comment on an item.
 */
public class DBComment implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * getId is marked CheckForNull, so callers must handle a comment whose id is not set.
     */
    private CommentId _id;

    private ItemId _parentId;

    private PersonId _authorId;

    private String _text;

    private String _editorModel;

    private String _customInfo;

    private Date _postedAt;

    /**
     * Neither constructor sets the editor or the edit date, so both start as null and only the
     * setters fill them.
     */
    private PersonId _editorId;

    private Date _editedAt;

    /**
     * For the persistence framework.
     */
    public DBComment() {
    }

    /**
     * A new comment, posted at the given date.
     */
    public DBComment(@Nonnull final Date postedAt) {
        // Copies the date so that later changes to the caller's Date object do not move the stored
        // posting time.
        _postedAt = new Date(postedAt.getTime());
    }

    @CheckForNull
    public CommentId getId() {
        return _id;
    }

    public void setId(@Nullable final CommentId id) {
        _id = id;
    }

    /**
     * @return the item that is commented
     */
    public ItemId getParentId() {
        return _parentId;
    }

    public void setParentId(final ItemId parentId) {
        _parentId = parentId;
    }

    public PersonId getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(final PersonId authorId) {
        _authorId = authorId;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    /**
     * @return the text in the format of the editor (a Quill delta), null for plain text comments
     */
    @CheckForNull
    public String getEditorModel() {
        return _editorModel;
    }

    public void setEditorModel(@Nullable final String editorModel) {
        _editorModel = editorModel;
    }

    /**
     * @return data of the client about the comment, e.g. the position of a note on an image
     */
    @CheckForNull
    public String getCustomInfo() {
        return _customInfo;
    }

    public void setCustomInfo(@Nullable final String customInfo) {
        _customInfo = customInfo;
    }

    public Date getPostedAt() {
        return _postedAt;
    }

    public void setPostedAt(final Date postedAt) {
        _postedAt = postedAt;
    }

    /**
     * @return the person who edited the comment last, null if it was not edited
     */
    @CheckForNull
    public PersonId getEditorId() {
        return _editorId;
    }

    public void setEditorId(@Nullable final PersonId editorId) {
        _editorId = editorId;
    }

    @CheckForNull
    public Date getEditedAt() {
        return _editedAt;
    }

    public void setEditedAt(@Nullable final Date editedAt) {
        _editedAt = editedAt;
    }
}
