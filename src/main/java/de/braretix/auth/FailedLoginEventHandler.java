/*
 * Reacts to two Spring Security events that share one failure counter per person, kept through the
 * FailedLoginCountDAO. A bad-credentials event for a username/password login records a failure and
 * hands the resulting count to the lock service. A success event for such a login deletes the
 * counter. Both listeners ignore events for other authentication types. The current time comes
 * from the injected java.time clock, and the window length comes from configuration.
 */
package de.braretix.auth;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.trusteddevice.business.AccountLockService;
import de.braretix.onx.security.trusteddevice.business.model.FailedLoginCount;
import de.braretix.onx.security.trusteddevice.integration.persistence.FailedLoginCountDAO;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;

import java.time.Clock;
import java.time.LocalDateTime;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.stereotype.Service;

/**
 * Counts the failed password logins of a person (login name = e-mail) and lets the {@link AccountLockService} lock
 * the account when there are too many; a successful password login forgets the failures. Failures are counted
 * within a window of the lockout time (just.security.failedLogin.lockoutMinutes) from the first counted one.
 */
@Service
@ParametersAreNonnullByDefault
public class FailedLoginEventHandler {

    /**
     * Writes to a logger named AUTHENTICATIONLOG rather than one named after this class.
     */
    private static final Logger AUTHENTICATION_LOGGER = LoggerFactory.getLogger("AUTHENTICATIONLOG");

    private final PersonService _personService;
    private final FailedLoginCountDAO _failedLoginCountDAO;
    private final AccountLockService _accountLockService;
    private final Clock _clock;
    /**
     * Length of the counting window in minutes, read from the lockout-minutes property with a
     * default of 60.
     */
    private final int _countingMinutes;

    public FailedLoginEventHandler(final PersonService personService, final FailedLoginCountDAO failedLoginCountDAO,
            final AccountLockService accountLockService, @Qualifier("javaTimeClock") final Clock clock,
            @Value("${just.security.failedLogin.lockoutMinutes:60}") final int countingMinutes) {
        _personService = personService;
        _failedLoginCountDAO = failedLoginCountDAO;
        _accountLockService = accountLockService;
        _clock = clock;
        _countingMinutes = countingMinutes;
    }

    @EventListener
    public void onBadCredentials(final AuthenticationFailureBadCredentialsEvent event) {
        // Only username/password authentications are counted; any other authentication type ends
        // handling here.
        if (!(event.getAuthentication() instanceof UsernamePasswordAuthenticationToken)) {
            return;
        }
        // A blank or missing login name trims to null and ends handling. A name with no matching
        // person also ends handling, below.
        final String loginName = StringUtils.trimToNull(event.getAuthentication().getName());
        if (loginName == null) {
            return;
        }
        final DBPerson person = _personService.getPersonByEmail(loginName);
        if (person == null) {
            return;
        }
        // Both bounds come from the same now. At 10:30 with the default of 60 minutes, the DAO
        // receives 10:30 as the failure time and 09:30 as the window start.
        final LocalDateTime now = LocalDateTime.now(_clock);
        final DBFailedLoginCount count = _failedLoginCountDAO.countFailedLogin(person.getId(), now,
                now.minusMinutes(_countingMinutes));
        AUTHENTICATION_LOGGER.info("Failed login of {} ({} since {}).", person.getId().asProfileId(),
                count.getFailCount(), count.getCountedSince());
        // The lock decision is left to the lock service, which receives only the profile id and
        // the current count.
        _accountLockService.lockAccountIfNecessary(new FailedLoginCount(person.getId().asProfileId(), count.getFailCount()));
    }

    @EventListener
    public void onSuccess(final AuthenticationSuccessEvent event) {
        // Only a successful username/password login clears the counter, and only when a person id
        // can be read from the authentication.
        if (event.getAuthentication() instanceof UsernamePasswordAuthenticationToken) {
            final PersonId personId = SecurityUtils.getUserIdOrNull(event.getAuthentication());
            if (personId != null) {
                _failedLoginCountDAO.deleteFailedLoginCount(personId);
            }
        }
    }
}
