package de.braretix.onx.searchnew.presentation.client.ui;

import javax.annotation.Nonnull;

/**
 * Display-State of a displayable result packaged as enum for state-transitions.
 */
public enum ExpansionState {
    /**
     * Collapsed results show this state's option to expand, and the visitor decides what that
     * means.
     */
    SHOW_MORE {

        @Override
        public <T>
                T accept(final Visitor<T> visitor) {
            return visitor.visitShowMore();
        }

    },
    SHOW_LESS {

        @Override
        public <T>
                T accept(final Visitor<T> visitor) {
            return visitor.visitShowLess();
        }

    };

    /**
     * Defines the default expansion state: {@link #SHOW_LESS}.
     */
    public static final ExpansionState INITIAL = SHOW_LESS;

    /**
     * Both visit methods must return non-null, so callers of accept can rely on a non-null result.
     */
    public interface Visitor<T> {

        @Nonnull
        T visitShowMore();

        @Nonnull
        T visitShowLess();

    }

    /**
     * Applies Visitor behavior Visitor-specific view on this ExpansionState.
     * 
     * @see Visitor
     */
    @Nonnull
    public abstract <T>
            T accept(@Nonnull Visitor<T> visitor);

}
