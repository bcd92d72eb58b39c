package de.braretix.onx.person.business.model;

/**
 * The outcome of setting a new password with a reset code.
 */
public enum SetNewPasswordResult {
    /** the password was set */
    SUCCESS,
    /** the code is unknown or was used already */
    INVALID,
    /** the code is no longer valid */
    EXPIRED,
    /** the person of the code no longer exists */
    ACCOUNT_INEXISTENT,
    /** the account of the person is blocked */
    ACCOUNT_BLOCKED,
    /** the person may not reset the password (password reset is disabled) */
    FORBIDDEN,
    /** the password does not meet the password rules */
    INSECURE
}
