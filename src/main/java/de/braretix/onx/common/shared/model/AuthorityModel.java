package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An authority the user can choose in a privacy or visibility setting, with the way the configuration
 * offers it ({@link Modifier}).
 */
public class AuthorityModel implements Serializable {

    /**
     * How an authority is offered.
     */
    public enum Modifier {
        /** shown, not preselected */
        NONE(true, false, false),
        /** shown and preselected */
        DEFAULT(true, true, false),
        /** shown, always selected, cannot be deselected */
        FORCED(true, true, true),
        /** not shown, not selected */
        HIDDEN(false, false, false),
        /** not shown, but always selected */
        HIDDEN_FORCED(false, true, true);

        /**
         * In every constant, forced implies default, so a forced authority counts as selected even
         * when it is hidden.
         */
        private final boolean _visible;
        private final boolean _default;
        private final boolean _forced;

        private Modifier(final boolean visible, final boolean isDefault, final boolean forced) {
            _visible = visible;
            _default = isDefault;
            _forced = forced;
        }

        public boolean isVisible() {
            return _visible;
        }

        public boolean isDefault() {
            return _default;
        }

        public boolean isForced() {
            return _forced;
        }
    }

    /**
     * True for visible authorities.
     */
    public static final Predicate<AuthorityModel> IS_VISIBLE = new Predicate<AuthorityModel>() {
        @Override
        public boolean apply(@Nullable final AuthorityModel input) {
            // A null entry counts as not visible, so filtering with this predicate drops nulls.
            return input != null && input.isVisible();
        }
    };

    /**
     * True for forced authorities.
     */
    public static final Predicate<AuthorityModel> IS_FORCED = new Predicate<AuthorityModel>() {
        @Override
        public boolean apply(@Nullable final AuthorityModel input) {
            // A null entry counts as not forced.
            return input != null && input.isForced();
        }
    };

    /**
     * Projects a model to the name of its authority.
     */
    public static final Function<AuthorityModel, String> TO_NAME = new Function<AuthorityModel, String>() {
        @Override
        public String apply(@Nullable final AuthorityModel input) {
            // A null model gives a null name, so a transformed collection can contain nulls.
            return input == null ? null : input.getAuthority();
        }
    };

    private static final long serialVersionUID = 1L;

    private String _authority;

    private Modifier _modifier;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected AuthorityModel() {
        // For serialization
    }

    /**
     * @param authority the name of the authority
     * @param modifier how it is offered
     */
    public AuthorityModel(@Nonnull final String authority, @Nonnull final Modifier modifier) {
        _authority = authority;
        _modifier = modifier;
    }

    /**
     * @return the name of the authority
     */
    @Nonnull
    public String getAuthority() {
        return _authority;
    }

    @Nonnull
    public Modifier getModifier() {
        return _modifier;
    }

    /**
     * Throws a NullPointerException on an instance from the serialization constructor whose fields
     * were never set.
     */
    public boolean isVisible() {
        return _modifier.isVisible();
    }

    public boolean isForced() {
        return _modifier.isForced();
    }

    @Override
    public int hashCode() {
        // Hash and equality use both name and modifier. The same authority with two different
        // modifiers gives two distinct elements of a set.
        return 31 * _authority.hashCode() + _modifier.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof also rejects null. An instance of a subclass with the same fields counts as
        // equal.
        if (!(obj instanceof AuthorityModel)) {
            return false;
        }
        final AuthorityModel other = (AuthorityModel) obj;
        return _authority.equals(other._authority) && _modifier == other._modifier;
    }

    @Override
    public String toString() {
        // For example, ADMIN[FORCED].
        return _authority + "[" + _modifier + "]";
    }
}
