package de.braretix.onx.person.shared.model;

/**
 * Thrown when a login fails: unknown user, wrong password or an account that may not log in.
 */
public class LoginException extends Exception {

    /**
     * A checked exception, so every caller of a login has to handle it or declare it.
     */
    private static final long serialVersionUID = 1L;

    public LoginException() {
        super();
    }

    public LoginException(final String message) {
        super(message);
    }

    public LoginException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
