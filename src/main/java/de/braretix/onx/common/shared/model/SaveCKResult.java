package de.braretix.onx.common.shared.model;

import java.io.Serializable;

/**
 * The result of saving editor (CKEditor) content: whether the HTML sanitizer (AntiSamy) removed
 * something from it.
 */
public class SaveCKResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean _cleanedByAntisamy;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected SaveCKResult() {
        // For serialization
    }

    /**
     * @param cleanedByAntisamy true if the sanitizer changed the content
     */
    public SaveCKResult(final boolean cleanedByAntisamy) {
        // True tells the caller that the stored content differs from what was sent, because the
        // sanitizer removed parts of it.
        _cleanedByAntisamy = cleanedByAntisamy;
    }

    public boolean isCleanedByAntisamy() {
        return _cleanedByAntisamy;
    }
}
