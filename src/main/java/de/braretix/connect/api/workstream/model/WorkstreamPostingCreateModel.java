package de.braretix.connect.api.workstream.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DTO for creating workstream postings.
 *
 * @param <A> The console specific attachment upload type implementing {@link ConvertibleAttachmentUpload}
 */
@ParametersAreNonnullByDefault
public class WorkstreamPostingCreateModel<A extends ConvertibleAttachmentUpload> extends AbstractImmutableEqualsObject
{
    /** The text of the message. **/
    private final String _text;

    /**
     * The quill delta.
     */
    private final String _quillDelta;

    /** Optional attachments for the posting. **/
    private final ImmutableList<A> _attachments;

    /**
     * Creates new payload.
     *
     * @param text The text of the posting; can be {@code null}
     * @param quillDelta The quill delta; can be {@code null}
     * @param attachments The attachments that should be attached to the posting; can be {@code null}
     */
    public WorkstreamPostingCreateModel(@Nullable @JsonProperty("text") final String text,
        @Nullable @JsonProperty("quillDelta") final String quillDelta,
        @Nullable @JsonProperty("files") final ImmutableList<A> attachments)
    {
        // Text and quill delta stay null when absent, so callers must check them; only the
        // attachment list gets a default.
        super();

        _text = text;
        _quillDelta = quillDelta;
        // A missing "files" property becomes an empty list, so getAttachments never returns null
        // and callers can iterate without a check.
        _attachments = attachments != null ? attachments : ImmutableList.of();
    }

    /**
     * Gets the text of the posting.
     *
     * @return The text; can be {@code null}
     */
    @CheckForNull
    public String getText()
    {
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
     * Gets the attachments to upload.
     *
     * @return The attachments; never {@code null}
     *
     */
    @Nonnull
    public ImmutableList<A> getAttachments()
    {
        // Returns the stored list itself; ImmutableList keeps callers from changing the payload.
        return _attachments;
    }
}
