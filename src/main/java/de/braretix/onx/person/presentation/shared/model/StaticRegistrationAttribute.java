package de.braretix.onx.person.presentation.shared.model;

import java.io.Serializable;

/**
 * A static field of the registration form (e.g. "person.email"): whether it is required and its
 * maximal length.
 */
public class StaticRegistrationAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private boolean _required;
    private Integer _maxLength;

    /**
     * Leaves all fields unset; only the serialization framework should use it.
     */
    protected StaticRegistrationAttribute() {
        // for serialization
    }

    public StaticRegistrationAttribute(final String name, final boolean required, final Integer maxLength) {
        _name = name;
        _required = required;
        _maxLength = maxLength;
    }

    public String getName() {
        return _name;
    }

    public boolean isRequired() {
        return _required;
    }

    /**
     * @return the maximal length; null if there is none
     */
    public Integer getMaxLength() {
        return _maxLength;
    }

    @Override
    public String toString() {
        // Example: a required "person.email" with maximal length 100 prints as
        // "person.email*(100)"; with no maximum the length prints as "(null)".
        return _name + (_required ? "*" : "") + "(" + _maxLength + ")";
    }
}
