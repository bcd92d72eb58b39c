package de.braretix.onx.person.shared.model.startpage;

import javax.annotation.Nonnull;

/**
 * The kinds of start page components, as named in the configuration.
 */
public enum StartpageComponentType {
    /**
     * Each constant overrides the abstract accept to call its own visitor method, so a constant
     * added without a body does not compile. A visitor must handle all four kinds.
     */
    ENTITY_TEASER {
        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visitEntityTeaser(this);
        }
    },
    WORKSTREAM {
        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visitWorkstream(this);
        }
    },
    BIRTHDAYS {
        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visitBirthdays(this);
        }
    },
    TOP_NEWS {
        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visitTopNews(this);
        }
    };

    /**
     * Handles the kinds of start page components.
     *
     * @param <T> the result type
     */
    public interface Visitor<T> {
        T visitEntityTeaser(@Nonnull StartpageComponentType startpageComponentType);

        T visitWorkstream(@Nonnull StartpageComponentType startpageComponentType);

        T visitBirthdays(@Nonnull StartpageComponentType startpageComponentType);

        T visitTopNews(@Nonnull StartpageComponentType startpageComponentType);
    }

    /**
     * Calls the visitor method for this kind.
     */
    public abstract <T> T accept(@Nonnull Visitor<T> visitor);
}
