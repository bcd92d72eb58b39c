package de.braretix.onx.person.business.model;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;

import javax.annotation.Nonnull;

/**
 * Thrown when a registration is invalid; carries per field the keys or codes of its errors.
 */
public class RegistrationValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ImmutableListMultimap<String, String> _errors;

    /**
     * The copy keeps each field's errors in the order given and is unaffected by later changes to
     * the argument. Null keys or values make it throw.
     */
    public RegistrationValidationException(@Nonnull final Multimap<String, String> errors) {
        super("Invalid registration: " + errors);
        _errors = ImmutableListMultimap.copyOf(errors);
    }

    /**
     * @return per field the keys or codes of its errors
     */
    @Nonnull
    public ImmutableListMultimap<String, String> getErrors() {
        return _errors;
    }
}
