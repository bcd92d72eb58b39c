package de.braretix.onx.common.shared.model;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception to describe the reasons an email address can not be saved
 */
@ParametersAreNonnullByDefault
public final class NewEmailValidationException extends Exception {
    /**
     * Message
     */
    private static final String MESSAGE = "Error updating the email address.";

    /**
     * Name of field
     */
    private static final String FIELD = "person.new.email";

    /**
     * Reasons why validation of email address failed
     */
    public enum EmailValidationReason implements Reason {
        /**
         * email is not valid
         */
        NOT_AN_EMAIL,
        /**
         * represented email is already in use
         */
        DUPLICATE,
        /**
         * email is too long
         */
        TOO_LONG,
        /**
         * the user is not allowed to save this address
         */
        MAY_NOT_EDIT,
        /**
         * the email does not match a minimum validation pattern
         */
        NOT_MATCHING_PATTERN,
        /**
         * reason is not known
         */
        UNKNOWN
    }

    /**
     * List of reasons
     */
    private final List<EmailValidationReason> _reasons;

    /**
     * Constructor
     *
     * @param reasons
     *          why the validation has failed
     */
    private NewEmailValidationException(final List<EmailValidationReason> reasons) {
        // Every instance carries the same fixed message. Callers must read getReasons() for the
        // detail, not the message.
        super(MESSAGE);
        // The list built in fromValidatableException is stored and later returned as-is, not
        // copied.
        _reasons = reasons;
    }

    /**
     * Converts a {@link ValidatableException} thrown on trying to save an email address into a {@link NewEmailValidationException}
     * @param e
     *          the exception
     * @return the converted exception
     */
    @Nonnull
    public static NewEmailValidationException fromValidatableException(final ValidatableException e) {
        // Only errors recorded under FIELD are converted. Errors for any other field are dropped.
        final Collection<ValidationError> validationErrors = e.getErrors().get(FIELD);
        // There is one reason per error, in the order the errors are streamed. Duplicate errors
        // give duplicate reasons.
        final List<EmailValidationReason> reasons = validationErrors.stream().map(
            new Function<ValidationError, EmailValidationReason>() {
                @Override
                public EmailValidationReason apply(final ValidationError validationError) {
                    // The switch compares message keys by exact string match. A renamed key on the
                    // validation side falls through to UNKNOWN rather than failing.
                    switch (validationError.getMessage().getKey()) {
                    // These case labels must match the keys produced for FIELD, character for
                    // character, including the spelling of "yourAreNotAllowedToSaveThis".
                    case "isInvalid":
                        return EmailValidationReason.NOT_AN_EMAIL;
                    case "duplicateEmail":
                        return EmailValidationReason.DUPLICATE;
                    case "exceedingLength":
                        return EmailValidationReason.TOO_LONG;
                    case "yourAreNotAllowedToSaveThis":
                        return EmailValidationReason.MAY_NOT_EDIT;
                    case "illegalEmailShort":
                        return EmailValidationReason.NOT_MATCHING_PATTERN;
                    // Unrecognised keys are kept as UNKNOWN instead of being skipped, so the
                    // number of reasons always equals the number of errors.
                    default:
                        return EmailValidationReason.UNKNOWN;
                    }
                }
            }).collect(Collectors.<EmailValidationReason>toList());

        // The constructor is private, so this method is the only way to create the exception.
        return new NewEmailValidationException(reasons);
    }

    /**
     * @return the reasons for the exception
     */
    @Nonnull
    public List<EmailValidationReason> getReasons() {
        // This is the same list instance built from the errors. If there were no errors for FIELD,
        // it is empty.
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
