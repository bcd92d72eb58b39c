package de.braretix.onx.validation.shared.model;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A violated constraint found by the server side validation: the (translated) message and the path of
 * the property it is about.
 */
public final class JucoConstraintViolation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not final, because GWT serialization fills the fields after using the private no-argument
     * constructor.
     */
    private String _message;

    private JucoValidationPath _propertyPath;

    /**
     * For serialization.
     */
    @SuppressWarnings("unused")
    private JucoConstraintViolation() {
        // for GWT serialization
    }

    public JucoConstraintViolation(@Nonnull final String message, @Nullable final JucoValidationPath propertyPath) {
        // The message must not be null: hashCode and equals dereference it without a check.
        _message = message;
        _propertyPath = propertyPath;
    }

    @Nonnull
    public String getMessage() {
        return _message;
    }

    /**
     * @return the path of the property, null if the violation is about the whole bean
     */
    @CheckForNull
    public JucoValidationPath getPropertyPath() {
        return _propertyPath;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with a null path hashing to 0, so equal violations
        // collapse in sets.
        return 31 * _message.hashCode() + (_propertyPath == null ? 0 : _propertyPath.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JucoConstraintViolation)) {
            return false;
        }
        final JucoConstraintViolation other = (JucoConstraintViolation) obj;
        return _message.equals(other._message)
                && (_propertyPath == null ? other._propertyPath == null : _propertyPath.equals(other._propertyPath));
    }

    @Override
    public String toString() {
        // A null path prints as "null", e.g. "null: must not be null".
        return _propertyPath + ": " + _message;
    }
}
