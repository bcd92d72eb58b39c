package de.braretix.onx.appswitcher.shared.model;

import java.io.Serializable;

/**
 * Id of an app: the simple name of a core app ("chat") or the id of an external app. Its string
 * form is "APP,&lt;id&gt;".
 */
public class AppId implements Serializable {

    /**
     * Added by toString and optionally stripped by parse.
     */
    public static final String PREFIX = "APP,";

    private static final long serialVersionUID = 1L;

    private String _id;

    /**
     * Used only by serialization.
     */
    @Deprecated
    public AppId() {
    }

    public AppId(final String id) {
        _id = id;
    }

    /**
     * Parses "APP,&lt;id&gt;" or a bare id.
     */
    public static AppId parse(final String value) {
        // Strips at most one leading prefix. "APP,chat" and "chat" both give the id "chat", so
        // parse(toString()) gives back the same id.
        return new AppId(value.startsWith(PREFIX) ? value.substring(PREFIX.length()) : value);
    }

    public String getId() {
        return _id;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof AppId && _id != null && _id.equals(((AppId) obj)._id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public String toString() {
        return PREFIX + _id;
    }
}
