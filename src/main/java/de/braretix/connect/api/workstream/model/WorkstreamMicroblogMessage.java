/*
 * Concrete workstream entry for a user posting. The common attributes go through the superclass
 * constructor, while the text, quill delta, attachments, comments, likes and edit date come from a
 * MicroblogPostingData. All fields are final and set once, and the getters hand back the stored
 * references. getMessageType always reports MICROBLOG_POSTING, whatever the content.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.comment.model.Comment;
import de.braretix.connect.api.common.model.ListSection;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.workstream.converter.MicroblogPostingData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A message sent by a user, text, attachments, comments, likes, etc.
 */
@ParametersAreNonnullByDefault
public class WorkstreamMicroblogMessage
    extends WorkstreamMessage
{
    /**
     * The text of the message.
     */
    private final String _text;

    /**
     * The quill delta.
     */
    private final String _quillDelta;

    /**
     * The list of attachments.
     */
    private final List<WorkstreamAttachment> _attachments;

    /**
     * All likes.
     */
    private final Like _like;

    /**
     * The list of comments saved with this message.
     */
    private final ListSection<Comment> _comments;

    /**
     * The date of the last edit.
     */
    private final DateTime _editedDate;

    /**
     * Java requires super to run first, so the common part is stored before the posting part. The
     * two sources are independent, and the order of the posting assignments below has no effect.
     */
    public WorkstreamMicroblogMessage(WorkstreamMessageCommonData messageCommonData, MicroblogPostingData postingData)
    {

        super(messageCommonData);
        _text = postingData.getText();
        _attachments = postingData.getAttachments();
        _comments = postingData.getComments();
        _like = postingData.getLike();
        _quillDelta = postingData.getQuillDelta();
        _editedDate = postingData.getEditedDate();
    }

    @Nonnull
    public String getText()
    {
        return _text;
    }

    @Nonnull
    public String getQuillDelta()
    {
        return _quillDelta;
    }

    @Nonnull
    public List<WorkstreamAttachment> getAttachments()
    {
        return _attachments;
    }

    @Nonnull
    public Like getLike()
    {
        return _like;
    }

    @Nonnull
    public ListSection<Comment> getComments()
    {
        return _comments;
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        return WorkstreamMessageType.MICROBLOG_POSTING;
    }

    @CheckForNull
    public DateTime getEditedDate()
    {
        return _editedDate;
    }

}
