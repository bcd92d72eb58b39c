package de.braretix.onx.security.trusteddevice.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBAccountLock;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * The stored account locks, at most one per person.
 */
public interface AccountLockDAO {

    /**
     * Locks the account of the person until the time, replacing an earlier lock.
     */
    void insertOrUpdateAccountLock(@Nonnull PersonId personId, @Nonnull LocalDateTime lockedUntil);

    /**
     * @return the lock of the person, if there is one (it may have run out already)
     */
    @Nonnull
    Optional<DBAccountLock> getAccountLockForPerson(@Nonnull PersonId personId);

    /**
     * Removes the lock of the person.
     */
    void deleteAccountLockForPerson(@Nonnull PersonId personId);
}
