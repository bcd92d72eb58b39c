/*
 * Carries one edit of an existing posting, found by its message id: the new text in plain and
 * Quill delta form, the attachments to add and the item ids of the attachments to remove. The
 * public constructor fills every field. The package-private no-argument constructor leaves all
 * fields null and is there for serialization infrastructure. The getters return the stored values
 * unchanged.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The changes to a posting: the new text, the attachments to add and those to remove.
 */
public class MicroblogPostingEditModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private WorkstreamMessageId _messageId;

    private String _text;

    private String _quillDelta;

    private ImmutableList<? extends Attachment> _addedAttachments;

    private ImmutableList<ItemId> _deletedAttachments;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    MicroblogPostingEditModel() {
    }

    /**
     * @param deletedAttachments
     *          the ids of the attachments to remove from the posting
     */
    public MicroblogPostingEditModel(@Nonnull final WorkstreamMessageId messageId, @Nonnull final String text,
            @Nonnull final String quillDelta, @Nonnull final List<? extends Attachment> addedAttachments,
            @Nonnull final Collection<? extends ItemId> deletedAttachments) {
        _messageId = messageId;
        _text = text;
        _quillDelta = quillDelta;
        // ImmutableList.copyOf takes a snapshot of the caller's collection, so later changes to it
        // do not alter this model. It throws NullPointerException if the collection or any element
        // in it is null.
        _addedAttachments = ImmutableList.copyOf(addedAttachments);
        _deletedAttachments = ImmutableList.copyOf(deletedAttachments);
    }

    @Nonnull
    public WorkstreamMessageId getMessageId() {
        return _messageId;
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
    public ImmutableList<? extends Attachment> getAddedAttachments() {
        return _addedAttachments;
    }

    @Nonnull
    public ImmutableList<ItemId> getDeletedAttachments() {
        return _deletedAttachments;
    }
}
