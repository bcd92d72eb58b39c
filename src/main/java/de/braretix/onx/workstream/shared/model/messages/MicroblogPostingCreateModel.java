package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A new posting for the workstream of an item.
 */
public class MicroblogPostingCreateModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private ItemId _originId;

    private String _text;

    private String _quillDelta;

    private ImmutableList<? extends Attachment> _attachments;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    MicroblogPostingCreateModel() {
    }

    /**
     * @param originId
     *          the item in whose workstream the posting is written
     * @param quillDelta
     *          the text in the Quill delta format
     */
    public MicroblogPostingCreateModel(@Nonnull final ItemId originId, @Nonnull final String text,
            @Nonnull final String quillDelta, @Nonnull final List<? extends Attachment> attachments) {
        _originId = originId;
        _text = text;
        _quillDelta = quillDelta;
        // The list is copied, so later changes to the caller's list do not show here. A null
        // element throws NullPointerException.
        _attachments = ImmutableList.copyOf(attachments);
    }

    /**
     * The non-null getters hold for instances from the public constructor. The infrastructure
     * constructor leaves every field null until the fields are filled.
     */
    @Nonnull
    public ItemId getOriginId() {
        return _originId;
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
    public ImmutableList<? extends Attachment> getAttachments() {
        return _attachments;
    }
}
