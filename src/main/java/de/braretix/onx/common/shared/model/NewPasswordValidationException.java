package de.braretix.onx.common.shared.model;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception to describe the reasons a password can not be saved
 */
@ParametersAreNonnullByDefault
public final class NewPasswordValidationException extends Exception {
    /**
     * Message
     */
    private static final String MESSAGE = "Error updating the password.";

    /**
     * Name of field
     */
    private static final String FIELD = "person.password";

    /**
     * Reasons why validation of the password failed
     */
    public enum PasswordValidationReason implements Reason {
        /**
         * Just insecure
         */
        INSECURE,
        /**
         * Just too short
         */
        TOO_SHORT,
        /**
         * No letters at all
         */
        NO_LETTER,
        /**
         * Only letters and no digits and special symbols
         */
        ONLY_LETTERS,
        /**
         * Unknown
         */
        UNKNOWN
    }

    /**
     * List of reasons
     */
    private final List<PasswordValidationReason> _reasons;

    /**
     * Constructor
     *
     * @param reasons
     *          why the validation has failed
     */
    private NewPasswordValidationException(final List<PasswordValidationReason> reasons) {
        // The message is fixed for every instance. The individual causes are only available
        // through getReasons().
        super(MESSAGE);
        // The list from fromValidatableException is kept without copying.
        _reasons = reasons;
    }

    /**
     * Converts a {@link ValidatableException} thrown on trying to save a password into a {@link NewPasswordValidationException}
     * @param e
     *          the exception
     * @return the converted exception
     */
    @Nonnull
    public static NewPasswordValidationException fromValidatableException(final ValidatableException e) {
        // Only errors stored under FIELD are considered. Errors on other fields do not appear in
        // the result.
        final Collection<ValidationError> validationErrors = e.getErrors().get(FIELD);
        // The reasons list matches the errors in count and stream order, and duplicates are kept.
        final List<PasswordValidationReason> reasons = validationErrors.stream().map(
            new Function<ValidationError, PasswordValidationReason>() {
                @Override
                public PasswordValidationReason apply(final ValidationError validationError) {
                    // Keys are matched as exact strings. Any key not listed, including a renamed
                    // one, becomes UNKNOWN.
                    switch (validationError.getMessage().getKey()) {
                    case "passwdInsecure":
                        return PasswordValidationReason.INSECURE;
                    case "passwdTooShort":
                        return PasswordValidationReason.TOO_SHORT;
                    case "passwdNoLetter":
                        return PasswordValidationReason.NO_LETTER;
                    case "passwdOnlyLetters":
                        return PasswordValidationReason.ONLY_LETTERS;
                    // UNKNOWN keeps the error counted instead of silently dropping it.
                    default:
                        return PasswordValidationReason.UNKNOWN;
                    }
                }
            }).collect(Collectors.<PasswordValidationReason>toList());

        // The constructor is private, so every instance is built through this conversion.
        return new NewPasswordValidationException(reasons);
    }

    /**
     * @return the reasons for the exception
     */
    @Nonnull
    public List<PasswordValidationReason> getReasons() {
        // This returns the stored list itself.
        return _reasons;
    }

    /**
     * @return the field the exception belongs to
     */
    @Nonnull
    public String getField() {
        return FIELD;
    }
}
