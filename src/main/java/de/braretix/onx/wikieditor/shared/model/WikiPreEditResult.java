package de.braretix.onx.wikieditor.shared.model;

import java.io.Serializable;

/**
 * Whether a wiki editor may be edited: it is locked when another user has a backup in it; a newer version than the edited one is passed along.
 */
public class WikiPreEditResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is false until setLocked is called.
     */
    private boolean _locked;

    /**
     * Holds a version newer than the one being edited. It is null until setUpdatedVersion is
     * called.
     */
    private WikiVersion _updatedVersion;

    public WikiPreEditResult() {
    }

    public boolean isLocked() {
        return _locked;
    }

    public void setLocked(final boolean locked) {
        _locked = locked;
    }

    public WikiVersion getUpdatedVersion() {
        return _updatedVersion;
    }

    public void setUpdatedVersion(final WikiVersion updatedVersion) {
        _updatedVersion = updatedVersion;
    }
}
