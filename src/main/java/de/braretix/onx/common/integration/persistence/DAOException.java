package de.braretix.onx.common.integration.persistence;

/**
 * Thrown when a database statement fails or a DAO finds the data in a state it cannot handle.
 */
public class DAOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DAOException(final String message) {
        super(message);
    }

    public DAOException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param operation the kind of statement, e.g. "select" or "insert"
     * @param statementName the id of the statement
     * @param cause the failure
     */
    public DAOException(final String operation, final String statementName, final Throwable cause) {
        // E.g. operation "select" and statement "ShadowTable.getShadowTableNames" give "Failed to
        // select with statement 'ShadowTable.getShadowTableNames': " followed by the cause's
        // toString.
        super("Failed to " + operation + " with statement '" + statementName + "': " + cause, cause);
    }
}
