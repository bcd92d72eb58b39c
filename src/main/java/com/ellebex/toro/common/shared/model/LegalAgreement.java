package com.ellebex.toro.common.shared.model;

import java.io.Serializable;

/**
 * The legal agreement a user has to accept: its header and its text (HTML).
 */
public class LegalAgreement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _header;

    private String _text;

    /**
     * For serialization.
     */
    protected LegalAgreement() {
        // for serialization
    }

    /**
     * Both values are stored as given, without checks. Either may be null.
     */
    public LegalAgreement(final String header, final String text) {
        _header = header;
        _text = text;
    }

    public String getHeader() {
        return _header;
    }

    public String getText() {
        return _text;
    }
}
