package com.ellebex.toro.common.shared.model;

/**
 * Thrown when an email address does not match the pattern that the platform allows.
 */
public class IllegalEmailException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * The rejected email address.
     */
    private String _email;

    /**
     * The pattern the address has to match.
     */
    private String _pattern;

    /**
     * Constructor for serialization.
     */
    protected IllegalEmailException() {
        super();
    }

    /**
     * The message embeds both values. The fields keep them separately for code that builds its own
     * text.
     */
    public IllegalEmailException(final String email, final String pattern) {
        super("Email address '" + email + "' does not match the pattern '" + pattern + "'");
        _email = email;
        _pattern = pattern;
    }

    /**
     * This is null for an instance made by the serialization constructor until its fields are
     * filled.
     */
    public String getEmail() {
        return _email;
    }

    public String getPattern() {
        return _pattern;
    }
}
