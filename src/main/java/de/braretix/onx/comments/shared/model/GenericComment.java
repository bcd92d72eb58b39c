/*
 * Builds the comment as sent to the current user: the fields of a stored comment plus the teasers
 * of its author and last editor and the actions the user may perform on it. All values are taken
 * once in the constructor and only read afterwards, and the class is Serializable so it can be
 * transferred.
 */
package de.braretix.onx.comments.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A comment as the current user sees it, with its author and the user's permissions.
 */
public class GenericComment implements Serializable, Identifiable<CommentId> {

    private static final long serialVersionUID = 1L;

    private CommentId _id;

    private ItemId _parentId;

    private String _text;

    /**
     * Text in the editor's format, null for plain text comments.
     */
    private String _editorModel;

    /**
     * Data of the client about the comment, copied unchanged from the stored comment.
     */
    private String _customInfo;

    private Date _postedAt;

    /**
     * Null when the comment was never edited.
     */
    private Date _editedAt;

    /**
     * Null when no teaser was supplied for the author.
     */
    private PersonTeaserModel _author;

    /**
     * Null when no teaser was supplied for the last editor, which covers comments that were never
     * edited.
     */
    private PersonTeaserModel _editor;

    /**
     * Actions the current user may perform, decided by the caller.
     */
    private ImmutableSet<Action> _permissions;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    GenericComment() {
    }

    /**
     * @param author
     *          the teaser of the author
     * @param editor
     *          the teaser of the person who edited the comment last
     * @param permissions
     *          the actions the current user may do on the comment
     */
    public GenericComment(@Nonnull final DBComment comment, @Nullable final PersonTeaserModel author,
            @Nullable final PersonTeaserModel editor, @Nonnull final ImmutableSet<Action> permissions) {
        // All stored fields are copied from the DBComment; the author id and editor id are
        // replaced by the teasers passed in.
        _id = comment.getId();
        _parentId = comment.getParentId();
        _text = comment.getText();
        _editorModel = comment.getEditorModel();
        _customInfo = comment.getCustomInfo();
        // Keeps the same Date objects the DBComment returns, so both refer to one instance.
        _postedAt = comment.getPostedAt();
        _editedAt = comment.getEditedAt();
        _author = author;
        _editor = editor;
        // Stored as passed, so the set reflects the user the caller checked for.
        _permissions = permissions;
    }

    @Override
    @Nonnull
    public CommentId getId() {
        return _id;
    }

    @Nonnull
    public ItemId getParentId() {
        // The item the comment belongs to.
        return _parentId;
    }

    public String getText() {
        return _text;
    }

    @CheckForNull
    public String getEditorModel() {
        return _editorModel;
    }

    @CheckForNull
    public String getCustomInfo() {
        return _customInfo;
    }

    public Date getPostedAt() {
        return _postedAt;
    }

    @CheckForNull
    public Date getEditedAt() {
        return _editedAt;
    }

    @CheckForNull
    public PersonTeaserModel getAuthor() {
        return _author;
    }

    @CheckForNull
    public PersonTeaserModel getEditor() {
        return _editor;
    }

    @Nonnull
    public ImmutableSet<Action> getPermissions() {
        // Clients use this set to decide which actions on the comment to offer.
        return _permissions;
    }
}
