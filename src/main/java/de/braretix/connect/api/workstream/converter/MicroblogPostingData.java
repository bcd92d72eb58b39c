/*
 * Immutable bundle of one microblog posting's data: the plain text, the Quill delta markup,
 * attachments, like information, a section of comments and an optional edit timestamp. It is
 * filled once by a package-private constructor and read through getters.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.connect.api.comment.model.Comment;
import de.braretix.connect.api.common.model.ListSection;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.workstream.model.WorkstreamAttachment;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * This class is used to pass the data of a microblog posting
 */
@ParametersAreNonnullByDefault
public class MicroblogPostingData {
    private final String _text;
    /**
     * Holds the rich-text form of the posting next to _text; the two are stored independently, and
     * nothing here keeps them in sync.
     */
    private final String _quillDelta;
    /**
     * The list is stored by reference and returned as is, so any later change the caller makes to
     * it shows through getAttachments.
     */
    private final List<WorkstreamAttachment> _attachments;
    private final Like _like;
    private final ListSection<Comment> _comments;
    /**
     * The only nullable field; getEditedDate is marked CheckForNull, so readers must handle its
     * absence.
     */
    @Nullable private final DateTime _editedDate;

    MicroblogPostingData(String text, String quillDelta, List<WorkstreamAttachment> attachments, Like like,
                         ListSection<Comment> comments, @Nullable DateTime editedDate) {
        super();
        _text = text;
        _quillDelta = quillDelta;
        _attachments = attachments;
        _like = like;
        _comments = comments;
        _editedDate = editedDate;
    }

    @Nonnull
    public String getText() {
        return _text;
    }

    @Nonnull
    public String getQuillDelta() {
        return _quillDelta;
    }

    @Nonnull
    public List<WorkstreamAttachment> getAttachments() {
        return _attachments;
    }

    @Nonnull
    public Like getLike() {
        return _like;
    }

    @Nonnull
    public ListSection<Comment> getComments() {
        return _comments;
    }

    @CheckForNull
    public DateTime getEditedDate() {
        return _editedDate;
    }
}
