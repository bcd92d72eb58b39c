package de.braretix.onx.process.business.model;

/**
 * The outcome of activating an account with its activation link.
 */
public enum AccountActivationResult {
    /** activated, the person can log in */
    READY_FOR_LOGIN,
    /** activated, but blocked until an administrator unblocks it */
    ACCOUNT_BLOCKED,
    /** not activated, e.g. the activation code is unknown */
    ERROR
}
