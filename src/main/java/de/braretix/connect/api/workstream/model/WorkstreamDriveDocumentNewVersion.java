/*
 * Workstream message reporting a new version of a drive document. Beyond the common fields given
 * to WorkstreamMessage, it keeps the document id, the version number as an int and the document
 * name. All three are read from DriveDocumentNewVersionData at construction. Its type is the
 * constant DRIVE_DOCUMENT_NEW_VERSION.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.DriveDocumentNewVersionData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamDriveDocumentNewVersion extends WorkstreamMessage
{
    private final DriveDocumentId _documentId;
    /**
     * A plain int, unlike the string version in WorkstreamEntityVersionPublished; no range is
     * checked here.
     */
    private final int _documentVersion;
    private final String _documentName;

    public WorkstreamDriveDocumentNewVersion(WorkstreamMessageCommonData commonData, DriveDocumentNewVersionData documentNewVersionData)
    {
        super(commonData);
        _documentId = documentNewVersionData.getDocumentId();
        _documentVersion = documentNewVersionData.getDocumentVersion();
        _documentName = documentNewVersionData.getDocumentName();
    }

    @Nonnull
    public DriveDocumentId getDocumentId()
    {
        return _documentId;
    }

    public int getDocumentVersion()
    {
        return _documentVersion;
    }

    @Nonnull
    public String getDocumentName()
    {
        return _documentName;
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        // Returned regardless of what the data object contains.
        return WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION;
    }
}
