/*
 * Locks a person's account for a configured number of minutes once failed logins exceed a limit,
 * and answers whether a stored lock is still in force. Both methods read the current time from the
 * injected clock and share persisted lock rows through AccountLockDAO, keyed by the person id
 * derived from the profile id.
 */
package de.braretix.onx.security.trusteddevice.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.security.trusteddevice.business.AccountLockService;
import de.braretix.onx.security.trusteddevice.business.model.FailedLoginCount;
import de.braretix.onx.security.trusteddevice.integration.persistence.AccountLockDAO;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBAccountLock;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AccountLockServiceImpl implements AccountLockService {

  /**
   * Lock events go to a dedicated named logger rather than one per class.
   */
  @SuppressWarnings("NonConstantLogger")
  private static final Logger AUTHENTICATION_LOGGER = LoggerFactory.getLogger("AUTHENTICATIONLOG");

  private final Clock _clock;
  private final AccountLockDAO _accountLockDAO;
  private final Settings _settings;

  private final int _maxFailedAttempts;
  private final int _lockoutMinutes;

  public AccountLockServiceImpl(
    @Qualifier("javaTimeClock") Clock clock,
    AccountLockDAO accountLockDAO,
    @Value("${just.security.failedLogin.maxAttempts:5}") int maxFailedAttempts,
    @Value("${just.security.failedLogin.lockoutMinutes:60}") int lockoutMinutes,
    Settings settings) {

    _clock = clock;
    _accountLockDAO = accountLockDAO;
    _maxFailedAttempts = maxFailedAttempts;
    _lockoutMinutes = lockoutMinutes;
    _settings = settings;
  }

  @Override
  public void lockAccountIfNecessary(FailedLoginCount failedLoginCount) {
    // Strictly greater: with the default limit of 5, the sixth counted failure locks the account.
    if (failedLoginCount.getFailCount() > _maxFailedAttempts) {
      PersonId personId = failedLoginCount.getProfileId().asPersonId();
      // Insert-or-update replaces any earlier lock, so each further failure past the limit moves
      // the end time to now plus the lockout, 60 minutes by default.
      _accountLockDAO.insertOrUpdateAccountLock(personId, LocalDateTime.now(_clock).plusMinutes(_lockoutMinutes));
      AUTHENTICATION_LOGGER.warn("{}'s account is locked for {} minutes.", personId.asProfileId(), _lockoutMinutes);
    }
  }

  @Override
  public boolean isAccountLocked(ProfileId profileId) {
    Optional<DBAccountLock> lock = _accountLockDAO.getAccountLockForPerson(profileId.asPersonId());
    if (lock.isPresent()) {
      // The account is still locked at exactly lockedUntil, since only a current time after it
      // counts as expired; no row means not locked.
      final boolean isExpired = LocalDateTime.now(_clock).isAfter(lock.get().getLockedUntil());
      return !isExpired;
    }
    return false;
  }

}
