package de.braretix.onx.person.business.attributes.errors;

/**
 * Thrown when a configured text (e.g. the translations of the person roles) cannot be read.
 */
public class ConfigErrorException extends Exception {

    /**
     * Fixed serial version; change it only when the serialized form of the class changes.
     */
    private static final long serialVersionUID = 1L;

    public ConfigErrorException(final String message) {
        super(message);
    }
}
