package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveTempId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A drive document attached to a workstream message. A document that is only uploaded yet has a
 * temporary id and gets its document id when it is saved.
 */
public class DriveDocumentAttachment extends Attachment {

    private static final long serialVersionUID = 1L;

    /**
     * Each constructor sets only one of _id and _tempId.
     */
    private DriveDocumentId _id;

    private DriveTempId _tempId;

    private String _name;

    /**
     * Stays 0 for a document built from a temporary id.
     */
    private long _fileSize;

    private String _mimeType;

    private int _likeCount;

    private int _commentCount;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    DriveDocumentAttachment() {
    }

    /**
     * A saved document.
     */
    public DriveDocumentAttachment(@Nonnull final DriveDocumentId id, @Nonnull final String name, final long fileSize,
            @Nullable final String mimeType, final int likeCount, final int commentCount) {
        _id = id;
        _name = name;
        _fileSize = fileSize;
        _mimeType = mimeType;
        _likeCount = likeCount;
        _commentCount = commentCount;
    }

    /**
     * An uploaded document that is still to be saved.
     */
    public DriveDocumentAttachment(@Nonnull final DriveTempId tempId, @Nonnull final String name,
            @Nullable final String mimeType) {
        // An uploaded document has no file size, likes or comments yet, so they stay 0.
        _tempId = tempId;
        _name = name;
        _mimeType = mimeType;
    }

    @Override
    @CheckForNull
    public DriveDocumentId getId() {
        return _id;
    }

    /**
     * Called once the uploaded document is saved; the temporary id is left as it is.
     */
    public void setId(@Nonnull final DriveDocumentId id) {
        _id = id;
    }

    /**
     * @return the id of the uploaded file, null for a saved document
     */
    @CheckForNull
    public DriveTempId getTempId() {
        return _tempId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public long getFileSize() {
        return _fileSize;
    }

    @CheckForNull
    public String getMimeType() {
        return _mimeType;
    }

    public int getLikeCount() {
        return _likeCount;
    }

    public int getCommentCount() {
        return _commentCount;
    }

    @Override
    public <T> T accept(@Nonnull final AttachmentVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
