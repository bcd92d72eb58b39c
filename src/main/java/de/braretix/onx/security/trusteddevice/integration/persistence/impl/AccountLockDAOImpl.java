/*
 * Passes each account lock call straight to the MyBatis mapper; its only own work is turning a
 * missing row into an empty Optional.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.AccountLockDAO;
import de.braretix.onx.security.trusteddevice.integration.persistence.mapper.AccountLockMapper;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBAccountLock;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Repository;

/**
 * {@link AccountLockDAO} over the MyBatis {@link AccountLockMapper}.
 */
@Repository
@ParametersAreNonnullByDefault
public class AccountLockDAOImpl implements AccountLockDAO {

    private final AccountLockMapper _mapper;

    public AccountLockDAOImpl(final AccountLockMapper mapper) {
        _mapper = mapper;
    }

    @Override
    public void insertOrUpdateAccountLock(final PersonId personId, final LocalDateTime lockedUntil) {
        // A single upsert call, so the rule of at most one lock per person rests on the mapper's
        // statement.
        _mapper.upsertAccountLockForPerson(personId, lockedUntil);
    }

    @Override
    public Optional<DBAccountLock> getAccountLockForPerson(final PersonId personId) {
        // The mapper returns null when the person has no lock row; a lock whose time has passed is
        // still returned and must be judged by the caller.
        return Optional.ofNullable(_mapper.getAccountLockByPerson(personId));
    }

    @Override
    public void deleteAccountLockForPerson(final PersonId personId) {
        _mapper.deleteAccountLockForPerson(personId);
    }
}
