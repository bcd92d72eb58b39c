/*
 * Mutable, serializable bean describing one file type by extension, mime type, name and icon URL;
 * it has only a no-argument constructor and setters, does no checks, and every field is null until
 * set.
 */
package de.braretix.onx.document.shared.model;

import java.io.Serializable;

/**
 * A known type of files: its extension, its mime type and the icon shown for it.
 */
public class FileType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so the id can stay null until it is set.
     */
    private Long _id;

    private String _extension;

    private String _mimeType;

    private String _name;

    private String _iconUrl;

    public FileType() {
    }

    public Long getId() {
        return _id;
    }

    public void setId(final Long id) {
        _id = id;
    }

    public String getExtension() {
        return _extension;
    }

    public void setExtension(final String extension) {
        _extension = extension;
    }

    public String getMimeType() {
        return _mimeType;
    }

    public void setMimeType(final String mimeType) {
        _mimeType = mimeType;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public String getIconUrl() {
        return _iconUrl;
    }

    public void setIconUrl(final String iconUrl) {
        _iconUrl = iconUrl;
    }
}
