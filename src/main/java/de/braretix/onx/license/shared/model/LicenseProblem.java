package de.braretix.onx.license.shared.model;

import javax.annotation.Nonnull;

/**
 * A reason why the licence does not cover the installation; the declaration order is the order in
 * which the warnings are shown.
 */
public enum LicenseProblem {
    /** the licence file is missing, or its signature or content is invalid */
    COULD_NOT_LOAD_OR_VERIFY {
        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visitCouldNotLoadOrVertify(this);
        }
    },
    /** the expiry date of the licence has passed */
    EXPIRED {
        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visitExpired(this);
        }
    },
    /** the domain of the installation is none of the licensed domains */
    NO_DOMAIN_MATCH {
        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visitNoDomainMatch(this);
        }
    },
    /** more users are active than the licence allows */
    TOO_MANY_USERS {
        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visitTooManyUsers(this);
        }
    };

    /**
     * Every constant implements this, so a new constant needs its own visitor method, and every
     * Visitor must then handle it.
     */
    public abstract <T> T accept(@Nonnull Visitor<T> visitor);

    /**
     * One method per problem.
     */
    public interface Visitor<T> {

        T visitCouldNotLoadOrVertify(LicenseProblem licenseProblem);

        T visitExpired(LicenseProblem licenseProblem);

        T visitNoDomainMatch(LicenseProblem licenseProblem);

        T visitTooManyUsers(LicenseProblem licenseProblem);
    }
}
