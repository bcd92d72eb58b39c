/*
 * Describes an attachment upload by reference rather than by content. Jackson binds a DriveTempId
 * together with filename, type and size, and unlike ApiFile no data is carried inline. Unknown
 * JSON properties are ignored during binding. Like the other uploads, it dispatches itself to the
 * visitor's TempFile overload.
 */
package de.braretix.connect.api.workstream.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.connect.api.workstream.converter.AttachmentUploadConverterVisitor;
import de.braretix.onx.drive.shared.model.DriveTempId;

import javax.annotation.ParametersAreNonnullByDefault;

@JsonIgnoreProperties(ignoreUnknown = true)
@ParametersAreNonnullByDefault
public class TempFile implements ConvertibleAttachmentUpload
{
    private final DriveTempId _tempId;
    private final String _name;
    private final long _fileSize;
    private final String _mimeType;

    public TempFile(@JsonProperty("tempId") DriveTempId tempId,
                    @JsonProperty("filename") String name,
                    @JsonProperty("type") String type,
                    @JsonProperty("size") long fileSize
                    )
    {
        _tempId = tempId;
        _name = name;
        // The JSON property is named type, but it is stored and exposed as the MIME type.
        _mimeType = type;
        _fileSize = fileSize;
    }

    public String getName()
    {
        return _name;
    }

    public DriveTempId getTempId()
    {
        return _tempId;
    }

    public long getFileSize()
    {
        return _fileSize;
    }

    public String getMimeType()
    {
        return _mimeType;
    }

    @Override
    public void accept(AttachmentUploadConverterVisitor visitor) {
        visitor.visit(this);
    }
}
