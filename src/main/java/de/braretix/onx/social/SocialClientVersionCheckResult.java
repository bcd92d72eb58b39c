package de.braretix.onx.social;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Whether the version of an app is too low to be served, with the message telling why.
 */
public final class SocialClientVersionCheckResult {

    /**
     * The result for a version that may be served.
     */
    public static final SocialClientVersionCheckResult VALID_VERSION_CODE_CHECK_RESULT = new SocialClientVersionCheckResult(false,
            null);

    private final boolean _versionCodeTooLow;

    private final String _errorMessage;

    /**
     * Nothing here ties the message to the flag. The valid result pairs false with null.
     */
    public SocialClientVersionCheckResult(final boolean versionCodeTooLow, @Nullable final String errorMessage) {
        _versionCodeTooLow = versionCodeTooLow;
        _errorMessage = errorMessage;
    }

    public boolean isVersionCodeTooLow() {
        return _versionCodeTooLow;
    }

    /**
     * @return the message for a version that is too low, null otherwise
     */
    @CheckForNull
    public String getErrorMessage() {
        // Null for the shared valid result.
        return _errorMessage;
    }
}
