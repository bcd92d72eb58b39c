package de.braretix.onx.common.shared.model;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Thrown when a saved object is not valid; carries the validation errors per field id.
 */
public class ValidatableException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The errors per field id.
     */
    private HashMap<String, Collection<ValidationError>> _errors = new HashMap<String, Collection<ValidationError>>();

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected ValidatableException() {
        // For serialization
    }

    /**
     * @param errors the errors per field id
     */
    public ValidatableException(@Nonnull final Map<String, ? extends Collection<ValidationError>> errors) {
        super("Validation failed: " + errors);
        for (final Map.Entry<String, ? extends Collection<ValidationError>> e : errors.entrySet()) {
            // Each collection is copied into a new ArrayList in its own order. Later changes to
            // the caller's map or collections do not reach this exception.
            _errors.put(e.getKey(), new ArrayList<ValidationError>(e.getValue()));
        }
    }

    /**
     * @param errors the errors per field id
     */
    public ValidatableException(@Nonnull final Multimap<String, ValidationError> errors) {
        // asMap holds only keys that have at least one value, so every field in the result has an
        // error.
        this(errors.asMap());
    }

    /**
     * @return the errors per field id
     */
    @Nonnull
    public Map<String, Collection<ValidationError>> getErrors() {
        // This returns the held map itself, not a copy.
        return _errors;
    }
}
