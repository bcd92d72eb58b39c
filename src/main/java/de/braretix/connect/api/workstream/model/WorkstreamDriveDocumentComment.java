/*
 * Workstream message reporting a comment on a drive document. It adds the document's id and name
 * to the common message fields that are passed to WorkstreamMessage. Both values are read from
 * DriveDocumentCommentData once.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.DriveDocumentCommentData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamDriveDocumentComment extends WorkstreamMessage
{
    /**
     * Kept separately from the name; the name is copied as given rather than looked up from this
     * id.
     */
    private final DriveDocumentId _documentId;
    private final String _documentName;

    public WorkstreamDriveDocumentComment(WorkstreamMessageCommonData commonData, DriveDocumentCommentData documentCommentData)
    {
        super(commonData);
        _documentId = documentCommentData.getDocumentId();
        _documentName = documentCommentData.getDocumentName();
    }

    @Nonnull
    public DriveDocumentId getDocumentId() {
        return _documentId;
    }

    @Nonnull
    public String getDocumentName()
    {
        return _documentName;
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        // Fixed type: every instance reports DRIVE_DOCUMENT_COMMENT, and the data object cannot
        // change it.
        return WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT;
    }
}
