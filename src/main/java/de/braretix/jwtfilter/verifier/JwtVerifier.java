package de.braretix.jwtfilter.verifier;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;

import java.security.Key;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

/**
 * Verifies JWTs: signed ones (JWS) with the verification key, or, when a decryption key is given,
 * encrypted ones (JWE), which must also be signed with the verification key unless the decryption
 * key is a secret key whose authenticated encryption protects them. Keys are loaded on every
 * verification, so a changed key takes effect at once. Tokens need an expiration time; a clock
 * skew of 30 seconds is allowed.
 */
@ParametersAreNonnullByDefault
public class JwtVerifier {

    /**
     * For example, a token that expired 20 seconds ago is still accepted, while one that expired
     * 40 seconds ago is rejected.
     */
    private static final int ALLOWED_CLOCK_SKEW_SECONDS = 30;

    private final Supplier<? extends Key> _verificationKey;
    @Nullable
    private final Supplier<? extends Key> _decryptionKey;

    /**
     * @param verificationKey loads the key of signed tokens
     * @param decryptionKey loads the key of encrypted tokens; null if tokens are signed only
     */
    public JwtVerifier(final Supplier<? extends Key> verificationKey, @Nullable final Supplier<? extends Key> decryptionKey) {
        _verificationKey = verificationKey;
        _decryptionKey = decryptionKey;
    }

    /**
     * @return the claims of the valid token
     * @throws InvalidJwtException if the token is invalid, expired or misses a required claim
     * @throws JwtKeyLoadingException if a key cannot be loaded
     */
    @Nonnull
    public JwtClaims verify(final JwtVerificationConstraintBuilder constraints, final String token)
            throws InvalidJwtException, JwtKeyLoadingException {
        // A new consumer is built for each call. No expected audience is configured, so the
        // audience claim is not checked.
        final JwtConsumerBuilder builder = new JwtConsumerBuilder()
                .setRequireExpirationTime()
                .setAllowedClockSkewInSeconds(ALLOWED_CLOCK_SKEW_SECONDS)
                .setSkipDefaultAudienceValidation();
        if (_decryptionKey != null) {
            // Suppliers run on every verification; any caching has to be done in the supplier.
            final Key decryptionKey = load(_decryptionKey);
            // Once a decryption key is configured, tokens that are only signed are rejected.
            builder.setDecryptionKey(decryptionKey)
                    .setEnableRequireEncryption();
            if (decryptionKey instanceof SecretKey) {
                // A secret decryption key means the encryption is symmetric and authenticated, so
                // no signature is required and the verification key is never loaded.
                builder.setDisableRequireSignature();
            } else {
                builder.setVerificationKey(load(_verificationKey));
            }
        } else {
            builder.setVerificationKey(load(_verificationKey));
        }
        return constraints.applyTo(builder).build().processToClaims(token);
    }

    @Nonnull
    private static Key load(final Supplier<? extends Key> supplier) throws JwtKeyLoadingException {
        final Key key;
        try {
            key = supplier.get();
        } catch (final RuntimeException e) {
            throw new JwtKeyLoadingException("The JWT key could not be loaded", e);
        }
        if (key == null) {
            throw new JwtKeyLoadingException("No JWT key");
        }
        return key;
    }
}
