package de.braretix.onx.drive.business.model;

import java.util.UUID;

/**
 * A file uploaded into the temporary storage of the drive service, to be attached later.
 */
public class DriveTempFile {

    /**
     * The UUID the drive service gave the upload; a DriveTempId wraps such a UUID.
     */
    private UUID _id;

    private String _fileName;

    private String _contentType;

    /**
     * A primitive, so it reads 0 until set.
     */
    private long _size;

    public DriveTempFile() {
    }

    public UUID getId() {
        return _id;
    }

    public void setId(final UUID id) {
        _id = id;
    }

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(final String fileName) {
        _fileName = fileName;
    }

    public String getContentType() {
        return _contentType;
    }

    public void setContentType(final String contentType) {
        _contentType = contentType;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(final long size) {
        _size = size;
    }
}
