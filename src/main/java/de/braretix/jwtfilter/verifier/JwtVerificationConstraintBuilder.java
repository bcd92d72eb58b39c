package de.braretix.jwtfilter.verifier;

import javax.annotation.Nonnull;

import org.jose4j.jwt.consumer.JwtConsumerBuilder;

/**
 * What a verified JWT must contain besides a valid signature and an expiration time in the
 * future.
 */
public class JwtVerificationConstraintBuilder {

    /**
     * False by default, so the subject is optional unless withRequireSubject is called.
     */
    private boolean _requireSubject;

    /**
     * The JWT must have a subject.
     */
    @Nonnull
    public JwtVerificationConstraintBuilder withRequireSubject() {
        _requireSubject = true;
        return this;
    }

    /**
     * Adds the constraints to the consumer being built.
     */
    @Nonnull
    JwtConsumerBuilder applyTo(@Nonnull final JwtConsumerBuilder builder) {
        // Package-private, so constraints are applied only by the verifier. It returns the same
        // builder so calls can be chained.
        if (_requireSubject) {
            builder.setRequireSubject();
        }
        return builder;
    }
}
