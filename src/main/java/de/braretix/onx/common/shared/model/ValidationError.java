package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One validation error of a field: a message the client resolves in the user's language.
 */
public class ValidationError implements Serializable {

    /**
     * Projects an error to the key of its message.
     */
    public static final Function<ValidationError, String> GET_MESSAGE_KEY = new Function<ValidationError, String>() {
        @Override
        public String apply(@Nullable final ValidationError input) {
            // The message is checked for null even though it is annotated, because the
            // serialization constructor leaves it null.
            return input == null || input.getMessage() == null ? null : input.getMessage().getKey();
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * The message of the error.
     */
    private I18nMessage _message;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected ValidationError() {
        // For serialization
    }

    public ValidationError(@Nonnull final I18nMessage message) {
        _message = message;
    }

    @Nonnull
    public I18nMessage getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        // Only the message key is shown; it is null when no message is set.
        return "ValidationError[" + (_message != null ? _message.getKey() : null) + "]";
    }
}
