package de.braretix.mail;

import com.google.common.base.MoreObjects;
import com.google.common.io.ByteSource;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A file attached to or embedded in (when it has a content id) an email.
 */
@ParametersAreNonnullByDefault
public final class EmailAttachment {

    /**
     * A null content id marks a plain attachment; a non-null one is what the HTML part references
     * to embed the file.
     */
    private final String _fileName;
    private final String _contentType;
    private final ByteSource _attachmentData;
    private final String _contentId;

    /**
     * @param contentId the id the HTML part refers to ("cid:..."), null for a plain attachment
     */
    public EmailAttachment(final String fileName, final String contentType, final ByteSource attachmentData,
            @Nullable final String contentId) {
        _fileName = fileName;
        _contentType = contentType;
        _attachmentData = attachmentData;
        _contentId = contentId;
    }

    @Nonnull
    public String getFileName() {
        return _fileName;
    }

    @Nonnull
    public String getContentType() {
        return _contentType;
    }

    /**
     * The content of the file.
     */
    @Nonnull
    public ByteSource getAttachmentData() {
        // The ByteSource itself is handed out, so every read opens the data anew instead of
        // sharing one consumed stream.
        return _attachmentData;
    }

    @CheckForNull
    public String getContentId() {
        return _contentId;
    }

    @Override
    public String toString() {
        // Leaves out the attachment data, so logging an attachment never reads or prints its
        // bytes.
        return MoreObjects.toStringHelper(this).add("fileName", _fileName).add("contentType", _contentType)
                .add("contentId", _contentId).toString();
    }
}
