package de.braretix.onx.migration.business;

/**
 * Thrown when an import cannot be carried out, e.g. the import source cannot be read or the import
 * lock cannot be acquired.
 */
public class ImportException extends Exception {

    /**
     * Keep fixed; change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public ImportException(final String message) {
        super(message);
    }

    public ImportException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
