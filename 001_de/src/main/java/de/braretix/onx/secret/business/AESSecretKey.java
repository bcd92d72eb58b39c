package de.braretix.onx.secret.business;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.crypto.SecretKey;

/**
 * A secret AES key.
 */
public final class AESSecretKey implements SecretKey {

    private static final long serialVersionUID = 1L;

    private final byte[] _key;

    public AESSecretKey(@Nonnull final byte[] key) {
        _key = key.clone();
    }

    @Override
    public String getAlgorithm() {
        return "AES";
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
        return this == obj || obj instanceof AESSecretKey && Arrays.equals(_key, ((AESSecretKey) obj)._key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_key);
    }

    @Override
    public String toString() {
        return "AESSecretKey[" + _key.length + " bytes]";
    }
}
