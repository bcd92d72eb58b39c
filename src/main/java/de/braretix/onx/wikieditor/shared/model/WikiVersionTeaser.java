/*
 * Base class of WikiVersion and WikiVersionBadge, holding the version id and its int number, which
 * both subclasses inherit.
 */
package de.braretix.onx.wikieditor.shared.model;

import java.io.Serializable;

/**
 * A version of a wiki editor: its id and its number.
 */
public class WikiVersionTeaser implements Serializable {

    private static final long serialVersionUID = 1L;

    private WikiVersionId _id;

    /**
     * A primitive int, so it reads 0 until setVersion is called.
     */
    private int _version;

    public WikiVersionTeaser() {
    }

    public WikiVersionId getId() {
        return _id;
    }

    public void setId(final WikiVersionId id) {
        _id = id;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(final int version) {
        _version = version;
    }
}
