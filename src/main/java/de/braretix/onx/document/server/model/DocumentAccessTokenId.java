package de.braretix.onx.document.server.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * A token that grants access to a document for a short time, e.g. for a download link.
 */
public class DocumentAccessTokenId extends StringId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public DocumentAccessTokenId() {
    }

    /**
     * Use this constructor; the deprecated one leaves the token value unset.
     */
    public DocumentAccessTokenId(@Nonnull final String token) {
        super(token);
    }
}
