/*
 * Raw key bytes labelled for the JCA as an AES key.
 */
package de.braretix.onx.secret.business;

import javax.annotation.Nonnull;

/**
 * A secret AES key.
 */
public final class AESSecretKey extends AbstractRawSecretKey {

    private static final long serialVersionUID = 1L;

    public AESSecretKey(@Nonnull final byte[] key) {
        super(key);
    }

    @Override
    public String getAlgorithm() {
        // Standard JCA algorithm name, which Cipher implementations match this key against.
        return "AES";
    }
}
