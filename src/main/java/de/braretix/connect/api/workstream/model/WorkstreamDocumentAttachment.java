/*
 * Presents a drive document attached to a workstream message. The base keeps the id, the download
 * URL and the DOCUMENT type. This class adds the name, size, file type, MIME type, like and
 * comment counts, and an optional preview URL. Most values are read from the
 * DriveDocumentAttachment at construction; the URLs and file type come from the caller.
 */
package de.braretix.connect.api.workstream.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamDocumentAttachment extends WorkstreamAttachment {

    private final String _title;
    private final long _size;
    private final String _fileType;
    private final String _mimeType;
    private final int _likeCount;
    private final int _commentCount;
    private final String _previewUrl;

    public WorkstreamDocumentAttachment(DriveDocumentAttachment driveDocumentAttachment, String url, String fileType)
    {
        // Delegates with a null preview URL, so getPreviewUrl returns null for attachments built
        // this way.
        this(driveDocumentAttachment, url, null, fileType);
    }

    public WorkstreamDocumentAttachment(DriveDocumentAttachment driveDocumentAttachment, String downloadUrl, @Nullable String previewUrl, String fileType)
    {
        // The attachment id is passed through ObjectUtil.checkNotNull and cast to ItemId, since
        // the base requires a non-null id.
        super((ItemId) ObjectUtil.checkNotNull(driveDocumentAttachment.getId()), downloadUrl, AttachmentType.DOCUMENT);

        // The document's name becomes the title.
        _title = driveDocumentAttachment.getName();
        _size = driveDocumentAttachment.getFileSize();
        _fileType = fileType;
        _mimeType = driveDocumentAttachment.getMimeType();
        _likeCount = driveDocumentAttachment.getLikeCount();
        _commentCount = driveDocumentAttachment.getCommentCount();
        _previewUrl = previewUrl;
    }

    @Nonnull
    public String getTitle() {
        return _title;
    }

    public long getSize() {
        return _size;
    }

    @Nonnull
    public String getFileType() {
        return _fileType;
    }

    @Nonnull
    public String getMimeType() {
        return _mimeType;
    }

    public int getLikeCount() {
        return _likeCount;
    }

    public int getCommentCount() {
        return _commentCount;
    }

    @CheckForNull
    public String getPreviewUrl() {
        return _previewUrl;
    }
}
