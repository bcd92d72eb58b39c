package de.braretix.onx.profile.model;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;

import javax.annotation.Nonnull;

/**
 * Thrown when profile attributes, a profile image or the attribute configuration are invalid; it
 * carries the errors per attribute, section or file name.
 */
public class ProfileValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ImmutableListMultimap<String, ProfileValidationErrorMessage> _validationErrors;

    public ProfileValidationException(@Nonnull final Multimap<String, ProfileValidationErrorMessage> validationErrors) {
        // The message is built from the errors as they are at this point.
        super("Profile validation failed: " + validationErrors);
        // A snapshot: later changes to the given multimap do not show here. The insertion order
        // per key is kept. A null key or value makes copyOf throw.
        _validationErrors = ImmutableListMultimap.copyOf(validationErrors);
    }

    @Nonnull
    public ImmutableListMultimap<String, ProfileValidationErrorMessage> getValidationErrors() {
        return _validationErrors;
    }
}
