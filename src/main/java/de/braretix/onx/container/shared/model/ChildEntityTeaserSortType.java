package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * The order in which the teasers of child entities are listed.
 */
public enum ChildEntityTeaserSortType {
    /** The order of the search (relevance, then name). */
    DEFAULT {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitDefault();
        }
    },

    /** A random order. */
    RANDOM {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitRandom();
        }
    },

    /** The most recently active first. */
    SORT_BY_ACTIVITY {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitSortByActivity();
        }
    },

    /** The most recently published first. */
    SORT_BY_PUBLICATION_DATE {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitSortByPublicationDate();
        }
    };

    /**
     * Each constant implements accept, so adding a constant requires a new Visitor method, and
     * every visitor must handle it.
     */
    public abstract <T> T accept(@Nonnull Visitor<T> visitor);

    /**
     * Visitor over the sort types.
     */
    public interface Visitor<T> {

        /**
         * One method per constant; the visitor's result type T is what accept returns.
         */
        T visitDefault();

        T visitRandom();

        T visitSortByActivity();

        T visitSortByPublicationDate();
    }
}
