package de.braretix.onx.export.ldap.model;

/**
 * A member group could not be written to the directory.
 */
public class MemberGroupExportException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it passes through methods that do not declare it.
     */
    public MemberGroupExportException(final String message) {
        super(message);
    }

    public MemberGroupExportException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
