package de.braretix.onx.secret.business;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.crypto.SecretKey;

/**
 * Base of the secret keys given by their raw bytes; two keys are equal when they are of the same class and
 * carry the same bytes.
 */
public abstract class AbstractRawSecretKey implements SecretKey {

    private static final long serialVersionUID = 1L;

    private final byte[] _key;

    protected AbstractRawSecretKey(@Nonnull final byte[] key) {
        // Copied in, so later changes to the caller's array do not alter the key. The getters hand
        // out copies, so the stored array never leaves.
        _key = key.clone();
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    /**
     * @return a copy of the raw key bytes
     */
    @Nonnull
    public byte[] getKeyBytes() {
        return _key.clone();
    }

    @Override
    public byte[] getEncoded() {
        return _key.clone();
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires the exact same class, so an AESSecretKey never equals a key of another subclass
        // with the same bytes.
        return this == obj || obj != null && obj.getClass() == getClass() && Arrays.equals(_key, ((AbstractRawSecretKey) obj)._key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_key);
    }

    @Override
    public String toString() {
        // Shows only the length, keeping the key bytes out of logs.
        return getClass().getSimpleName() + "[" + _key.length + " bytes]";
    }
}
