package de.braretix.onx.secret.business;

import javax.annotation.Nonnull;
import javax.crypto.SecretKey;

/**
 * The secret keys of the platform. A key is created at random when it is first needed and then
 * kept, so all nodes use the same key.
 */
public interface SecretService {

    /**
     * @return the key: an {@link HMacSecretKey} or an {@link AESSecretKey}, by the kind of the name
     */
    @Nonnull
    SecretKey getSecretKey(@Nonnull SecretKeyName name);
}
