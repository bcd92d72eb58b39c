package de.braretix.connect.api.workstream.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Payload object for updates on postings.
 */
@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkstreamPostingEditModel<A extends ConvertibleAttachmentUpload> extends AbstractImmutableEqualsObject
{
    /**
     * The text of the message.
     */
    private final String _text;

    /** Optional attachments for the posting. */
    private final ImmutableList<A> _attachmentsToAdd;

    /** The quill delta. */
    private final String _quillDelta;

    /** Optional ids of attachments to remove from the posting. */
    private final ImmutableList<ItemId> _attachmentsToDelete;

    /**
     * Creates message post edit model.
     *
     * @param text The new text.
     * @param quillDelta The quill delta.
     * @param attachmentsToAdd The new attachments.
     * @param attachmentsToDelete The existing attachments
     */
    WorkstreamPostingEditModel(@Nullable @JsonProperty("text") final String text,
        @Nullable @JsonProperty("quillDelta") final String quillDelta,
        @Nullable @JsonProperty("filesToAdd") final ImmutableList<A> attachmentsToAdd,
        @Nullable @JsonProperty("filesToDelete") final ImmutableList<ItemId> attachmentsToDelete)
    {
        // Unknown JSON properties are ignored on this class, so extra client fields do not make
        // deserialisation fail.
        super();
        _text = text;
        _quillDelta = quillDelta;
        // An absent "filesToAdd" or "filesToDelete" becomes an empty list, so an edit with neither
        // adds or removes nothing.
        _attachmentsToAdd = attachmentsToAdd != null ? attachmentsToAdd : ImmutableList.of();
        _attachmentsToDelete = attachmentsToDelete != null ? attachmentsToDelete : ImmutableList.of();
    }

    /**
     * Gets the text of the posting.
     *
     * @return The text; can be {@code null}
     */
    @CheckForNull
    public String getText()
    {
        // Null text means the payload sent none; an empty string is a separate value and is kept
        // as given.
        return _text;
    }

    /**
     * Gets the quill delta.
     *
     * @return The quill delta; can be {@code null}
     */
    @CheckForNull
    public String getQuillDelta()
    {
        return _quillDelta;
    }

    /**
     * Gets the attachments to add.
     *
     * @return The attachments list to add; empty when no attachments shall be added
     *
     */
    @CheckForNull
    public ImmutableList<A> getAttachmentsToAdd()
    {
        // Never null in practice, because the constructor replaces null with an empty list,
        // despite the CheckForNull marker.
        return _attachmentsToAdd;
    }

    /**
     * Gets the attachments to delete.
     *
     * @return The attachments id to be deleted; empty when no attachments shall be deleted
     *
     */
    @CheckForNull
    public ImmutableList<ItemId> getAttachmentsToDelete()
    {
        // Holds ids of existing attachments, whereas the add list holds new uploads of type A.
        return _attachmentsToDelete;
    }
}
