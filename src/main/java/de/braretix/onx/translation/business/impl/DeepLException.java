package de.braretix.onx.translation.business.impl;

import javax.annotation.Nonnull;

/**
 * A translation by DeepL failed.
 */
public class DeepLException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Why a translation failed.
     */
    public enum ErrorCode {
        /** No DeepL key is configured for the tenant. */
        NOT_CONFIGURED,
        /** DeepL does not accept the key. */
        AUTHORIZATION_FAILED,
        /** The quota of the key is used up. */
        QUOTA_EXCEEDED,
        /** Too many requests were sent. */
        TOO_MANY_REQUESTS,
        /** Any other failure. */
        FAILED
    }

    /**
     * Lets callers tell a used-up quota from a rejected key without parsing the message.
     * Unchecked, so callers of translate are not forced to catch it.
     */
    private final ErrorCode _errorCode;

    /**
     * For failures without an underlying exception, such as a missing key or an answer without
     * translation.
     */
    public DeepLException(@Nonnull final ErrorCode errorCode, @Nonnull final String message) {
        super(message);
        _errorCode = errorCode;
    }

    /**
     * Keeps the HTTP client exception as the cause.
     */
    public DeepLException(@Nonnull final ErrorCode errorCode, @Nonnull final String message, @Nonnull final Throwable cause) {
        super(message, cause);
        _errorCode = errorCode;
    }

    @Nonnull
    public ErrorCode getErrorCode() {
        return _errorCode;
    }
}
