package com.ellebex.toro.common.shared.model;

import java.io.Serializable;

/**
 * A footer page of the login page: which page, its title and its text (HTML).
 */
public class LoginFooterConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private LoginFooterPage _key;

    private String _title;

    private String _text;

    /**
     * For serialization.
     */
    protected LoginFooterConfig() {
        // for serialization
    }

    /**
     * All three values are stored as given. Nothing checks that the title or text belongs to the
     * key.
     */
    public LoginFooterConfig(final LoginFooterPage key, final String title, final String text) {
        _key = key;
        _title = title;
        _text = text;
    }

    public LoginFooterPage getKey() {
        return _key;
    }

    public String getTitle() {
        return _title;
    }

    public String getText() {
        return _text;
    }
}
