/*
 * Encrypts and decrypts byte arrays with AES in GCM mode under one key. encode draws a fresh
 * 12-byte IV per call and returns the IV followed by the cipher text with its 16-byte tag. decode
 * splits that layout again, so both methods rely on the same IV_LENGTH and TAG_LENGTH_BITS. Any
 * crypto failure, including a failed tag check, surfaces as a JucoSecurityException.
 */
package de.braretix.onx.util.server;

import de.braretix.onx.secret.business.AESSecretKey;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with AES-GCM and a random IV that is put in front of the cipher text, so equal values give
 * different results; decoding fails for values that were changed.
 */
public final class AESRandomIvEncodeDecoder implements EncoderDecoder<byte[], byte[]> {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_LENGTH_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec _key;

    public AESRandomIvEncodeDecoder(@Nonnull final AESSecretKey secret) {
        // The length of the secret's bytes selects AES-128, -192 or -256; any other length fails
        // at cipher init.
        _key = new SecretKeySpec(secret.getKeyBytes(), "AES");
    }

    @Override
    public byte[] encode(final byte[] decoded) {
        final byte[] iv = new byte[IV_LENGTH];
        // Each value gets a new random IV. GCM must not reuse an IV under the same key.
        RANDOM.nextBytes(iv);
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, _key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            final byte[] encrypted = cipher.doFinal(decoded);
            // For example, a 5-byte input gives 5 + 16 = 21 encrypted bytes, so the result has 12
            // + 21 = 33 bytes.
            final byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (final GeneralSecurityException e) {
            throw new JucoSecurityException("Cannot encrypt", e);
        }
    }

    @Override
    public byte[] decode(final byte[] encoded) {
        // A value of 12 bytes or fewer holds no bytes after the IV.
        if (encoded.length <= IV_LENGTH) {
            throw new JucoSecurityException("Encrypted value is too short");
        }
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, _key, new GCMParameterSpec(TAG_LENGTH_BITS, Arrays.copyOf(encoded, IV_LENGTH)));
            return cipher.doFinal(encoded, IV_LENGTH, encoded.length - IV_LENGTH);
        } catch (final GeneralSecurityException e) {
            throw new JucoSecurityException("Cannot decrypt", e);
        }
    }
}
