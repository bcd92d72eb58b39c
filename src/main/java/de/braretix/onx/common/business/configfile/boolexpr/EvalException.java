package de.braretix.onx.common.business.configfile.boolexpr;

/**
 * Thrown when an expression cannot be evaluated, e.g. because a variable is unknown.
 */
public class EvalException extends RuntimeException {

    /**
     * A RuntimeException, so callers of eval and replace need not declare or catch it.
     */
    private static final long serialVersionUID = 1L;

    public EvalException(final String message) {
        super(message);
    }

    public EvalException(final Throwable cause) {
        super(cause);
    }

    public EvalException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
