package de.braretix.onx.secret.business;

import javax.annotation.Nonnull;

/**
 * The secret keys of the platform, each of one kind and length.
 */
public enum SecretKeyName {
    /** signs the codes that activate a new email address */
    ACTIVATE_NEW_EMAIL_SECRET(Kind.HMAC),
    /** signs the codes that activate a new account */
    USER_ACTIVATION_SECRET(Kind.HMAC),
    /** signs the codes for a temporary login */
    TRANSPORT_LOGIN_SECRET(Kind.HMAC),
    /** encrypts the tokens of the links that end a subscription */
    LIKE_UNSUBSCRIBE_LINK(Kind.AES),
    /** signs the login JWTs */
    JWT_SIGNING_SECRET(Kind.HMAC),
    /** decrypts the JWTs of external logins */
    EXTERNAL_LOGIN_JWT_SECRET(Kind.AES),
    /** signs the cookies of trusted devices */
    TRUSTED_DEVICE_SECRET(Kind.HMAC),
    /** signs the tokens of the one-click unsubscribe links of mails */
    MAIL_UNSUBSCRIBE_SECRET(Kind.HMAC);

    /**
     * The kinds of secret keys.
     */
    public enum Kind {
        /** a key for HMAC-SHA256, 32 bytes */
        HMAC(32),
        /** an AES key, 32 bytes (AES-256) */
        AES(32);

        /**
         * The length is in bytes. SecretServiceImpl fills a new key with exactly this many random
         * bytes: 32 bytes, 256 bits, which is 44 Base64 characters when stored.
         */
        private final int _length;

        Kind(final int length) {
            _length = length;
        }

        /**
         * @return the length of a key in bytes
         */
        public int getLength() {
            return _length;
        }
    }

    private final Kind _kind;

    /**
     * The constant name is the database key of the stored secret. Renaming a constant leaves the
     * old key unused and creates a new random one. A stored key also gets the algorithm of its
     * name's kind, so changing a name's kind reinterprets stored bytes.
     */
    SecretKeyName(@Nonnull final Kind kind) {
        _kind = kind;
    }

    @Nonnull
    public Kind getKind() {
        return _kind;
    }
}
