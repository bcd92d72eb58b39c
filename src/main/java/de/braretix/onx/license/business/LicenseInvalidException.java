package de.braretix.onx.license.business;

/**
 * The licence file could not be found, read or verified.
 */
public class LicenseInvalidException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every caller that loads the licence must handle it.
     */
    public LicenseInvalidException(final String message) {
        super(message);
    }

    public LicenseInvalidException(final Throwable cause) {
        super(cause);
    }
}
