/*
 * One call decides from a FailedLoginCount whether to lock; the other is asked at login, by
 * profile id, whether a lock holds now.
 */
package de.braretix.onx.security.trusteddevice.business;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.security.trusteddevice.business.model.FailedLoginCount;

/**
 * Locks accounts after too many failed logins.
 */
public interface AccountLockService {

    void lockAccountIfNecessary(FailedLoginCount failedLoginCount);

    boolean isAccountLocked(ProfileId profileId);
}
