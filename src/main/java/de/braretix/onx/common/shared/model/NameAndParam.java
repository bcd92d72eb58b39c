package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A name with an optional parameter, as written in the configuration file: {@code NAME} or
 * {@code NAME(param)}.
 */
public final class NameAndParam implements Serializable {

    /**
     * Creates a {@link NameAndParam} without parameter from a name.
     */
    public static final Function<String, NameAndParam> FROM_STRING_NO_PARAM = new Function<String, NameAndParam>() {
        @Override
        public NameAndParam apply(@Nullable final String input) {
            // Null maps to null; any other string becomes the name as it is, with no parsing of a
            // "(param)" part.
            return input == null ? null : new NameAndParam(input, null);
        }
    };

    private static final long serialVersionUID = 1L;

    private String _name;

    private String _param;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    NameAndParam() {
        // For serialization
    }

    /**
     * @param name the name
     * @param param the parameter, or null
     */
    public NameAndParam(@Nonnull final String name, @Nullable final String param) {
        // Checked explicitly because the annotation is not enforced; hashCode, equals and toString
        // rely on a non-null name.
        if (name == null) {
            throw new NullPointerException("name");
        }
        _name = name;
        _param = param;
    }

    /**
     * @param name an enum constant whose name is the name
     * @param param the parameter, or null
     */
    public NameAndParam(@Nonnull final Enum<?> name, @Nullable final String param) {
        // A null enum throws a NullPointerException here, before the check in the other
        // constructor.
        this(name.name(), param);
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public String getParam() {
        return _param;
    }

    @Override
    public int hashCode() {
        return 31 * _name.hashCode() + (_param == null ? 0 : _param.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NameAndParam)) {
            return false;
        }
        final NameAndParam other = (NameAndParam) obj;
        // The class is final, so the instanceof check cannot make equality asymmetric.
        return _name.equals(other._name) && (_param == null ? other._param == null : _param.equals(other._param));
    }

    @Override
    public String toString() {
        // The form of the configuration file: name "SORT" with param "date" prints as
        // "SORT(date)", without a param just "SORT".
        return _param == null ? _name : _name + "(" + _param + ")";
    }
}
