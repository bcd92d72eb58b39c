package de.braretix.onx.common.shared.model;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The result of checking one rule, e.g. one password rule: the rule's message and whether it is met.
 */
public class ValidationResult implements Serializable {

    /**
     * Whether a rule is met.
     */
    public enum Status {
        OK,
        ERROR
    }

    private static final long serialVersionUID = 1L;

    private I18nMessage _message;

    private Status _status;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected ValidationResult() {
        // For serialization
    }

    public ValidationResult(@Nonnull final I18nMessage message, @Nonnull final Status status) {
        _message = message;
        _status = status;
    }

    @Nonnull
    public I18nMessage getMessage() {
        return _message;
    }

    @Nonnull
    public Status getStatus() {
        return _status;
    }

    /**
     * The status is the only value that can change after construction; the message stays fixed.
     */
    public void setStatus(@Nonnull final Status status) {
        _status = status;
    }
}
