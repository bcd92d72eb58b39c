/*
 * Immutable value that carries a profile id and its count of consecutive failed logins to the
 * AccountLockService.
 */
package de.braretix.onx.security.trusteddevice.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.Nonnull;

/**
 * How often the login of a profile failed in a row.
 */
public final class FailedLoginCount {

    private final ProfileId _profileId;
    /**
     * Not checked here: zero or negative counts are kept as given.
     */
    private final int _failCount;

    public FailedLoginCount(@Nonnull final ProfileId profileId, final int failCount) {
        _profileId = profileId;
        _failCount = failCount;
    }

    @Nonnull
    public ProfileId getProfileId() {
        return _profileId;
    }

    public int getFailCount() {
        return _failCount;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("profileId", _profileId).add("failCount", _failCount).toString();
    }
}
