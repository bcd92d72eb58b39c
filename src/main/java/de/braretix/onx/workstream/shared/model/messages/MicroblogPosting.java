package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A posting a person wrote into a workstream, with its attachments and the first comments.
 */
public class MicroblogPosting extends WorkstreamMessage {

    private static final long serialVersionUID = 1L;

    /** Attribute of the stored message holding the text. */
    private static final String TEXT = "text";

    /** Attribute of the stored message holding the text in the Quill delta format. */
    private static final String QUILL_DELTA = "quill_delta";

    /** Attribute of the stored message holding the milliseconds of the last edit. */
    private static final String EDITED_AT = "edited_at";

    /** Attribute of the stored message holding the number of the person who edited last. */
    private static final String EDITED_BY = "edited_by";

    /**
     * The text and the Quill delta are read from the stored attributes named by TEXT and
     * QUILL_DELTA. Renaming those keys stops them from being found in messages already stored.
     */
    private String _text;

    private String _quillDelta;

    private Date _editedAt;

    private PersonTeaserModel _editedBy;

    private boolean _mayComment;

    private ImmutableList<Attachment> _attachments = ImmutableList.of();

    /**
     * No constructor sets the comments, so they are null until setComments is called.
     */
    private ListAndCount<GenericComment> _comments;

    /**
     * Infrastructure constructor.
     */
    protected MicroblogPosting() {
    }

    /**
     * @param editedBy
     *          the teaser of the person who edited the posting last, null if it was not edited
     * @param mayComment
     *          whether the current user may comment the posting
     */
    public MicroblogPosting(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final PersonTeaserModel editedBy, @Nullable final ImmutableSet<Action> may, final boolean mayComment,
            @Nonnull final ImmutableList<Attachment> attachments) {
        super(message, author, may);
        _text = message.getAttribute(TEXT);
        _quillDelta = message.getAttribute(QUILL_DELTA);
        final String editedAt = message.getAttribute(EDITED_AT);
        // An absent or empty attribute means the posting was not edited. Otherwise the attribute
        // holds epoch milliseconds, e.g. "1000" gives one second after the epoch. Non-numeric text
        // throws NumberFormatException.
        _editedAt = editedAt == null || editedAt.isEmpty() ? null : new Date(Long.parseLong(editedAt));
        // The editor is not read from the message here. The caller resolves the stored id, as
        // returned by getEditedBy(DBWorkstreamMessage), into a teaser.
        _editedBy = editedBy;
        // Passed in for the current user, so the same stored posting can carry a different value
        // for each viewer.
        _mayComment = mayComment;
        // Stored as given, not copied. The list type is immutable.
        _attachments = attachments;
    }

    /**
     * @return the person who edited the stored posting last, null if it was not edited
     */
    @CheckForNull
    public static PersonId getEditedBy(@Nonnull final DBWorkstreamMessage message) {
        final String editedBy = message.getAttribute(EDITED_BY);
        // Same rule as for the edit date: absent or empty means not edited. Otherwise the
        // attribute holds a decimal person number, e.g. "42" gives new PersonId(42). Non-numeric
        // text throws NumberFormatException.
        return editedBy == null || editedBy.isEmpty() ? null : new PersonId(Long.parseLong(editedBy));
    }

    @CheckForNull
    public String getText() {
        return _text;
    }

    @CheckForNull
    public String getQuillDelta() {
        return _quillDelta;
    }

    /**
     * @return the date of the last edit, null if the posting was not edited
     */
    @CheckForNull
    public Date getEditedAt() {
        return _editedAt;
    }

    /**
     * @return the teaser of the person who edited the posting last, null if it was not edited
     */
    @CheckForNull
    public PersonTeaserModel getEditedBy() {
        return _editedBy;
    }

    public boolean isMayComment() {
        return _mayComment;
    }

    @Override
    @Nonnull
    public ImmutableList<Attachment> getAttachments() {
        return _attachments;
    }

    /**
     * @return the first comments of the posting and the number of all its comments
     */
    @CheckForNull
    public ListAndCount<GenericComment> getComments() {
        return _comments;
    }

    public void setComments(@Nonnull final ListAndCount<GenericComment> comments) {
        _comments = comments;
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        return visitor.visitMicroblogPosting(this);
    }
}
