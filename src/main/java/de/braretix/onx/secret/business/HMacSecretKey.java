/*
 * Raw key bytes labelled for the JCA as an HMAC-SHA256 key.
 */
package de.braretix.onx.secret.business;

import javax.annotation.Nonnull;

/**
 * A secret key for HMAC-SHA256 signatures.
 */
public final class HMacSecretKey extends AbstractRawSecretKey {

    private static final long serialVersionUID = 1L;

    public HMacSecretKey(@Nonnull final byte[] key) {
        super(key);
    }

    @Override
    public String getAlgorithm() {
        // Standard JCA algorithm name for HMAC with SHA-256, which Mac implementations expect.
        return "HmacSHA256";
    }
}
