/*
 * Runs the two steps of a password reset. requestNewPassword mails a code valid for one day to a
 * known, not deleted person, and stores the code only when the mail service reports success;
 * setNewPassword checks a code and sets the new password. While the password reset setting is off,
 * no mail goes out and setNewPassword answers FORBIDDEN. Codes live in
 * PasswordResetRequestService, which replaces a person's earlier codes on each new request; a
 * success or an expired code removes all codes of that person.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.mail.business.RegistrationMailService;
import de.braretix.onx.person.business.NewPasswordService;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.model.SetNewPasswordResult;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.PasswordResetRequest;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Date;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link NewPasswordService}: reset codes are valid for one day and used once.
 */
@Service
public class NewPasswordServiceImpl implements NewPasswordService {

    private static final Logger LOG = LoggerFactory.getLogger(NewPasswordServiceImpl.class);

    /**
     * Added to the current time of the injected clock when a code is created; a code made at 10:00
     * expires at 10:00 the next day.
     */
    private static final Duration RESET_CODE_LIFETIME = Duration.ofDays(1);

    @Autowired
    private Settings _settings;

    @Autowired
    private PersonService _personService;

    @Autowired
    private PersonReadWriteDataService _personReadWriteDataService;

    @Autowired
    private PasswordResetCodeGenerator _resetCodeGenerator;

    @Autowired
    private PasswordResetRequestService _passwordResetRequestService;

    @Autowired
    private RegistrationMailService _registrationMailService;

    /**
     * Used both for the expiry of new codes and for the expiry check, so a test clock controls
     * both.
     */
    @Autowired
    @Qualifier("javaTimeClock")
    private Clock _clock;

    @Override
    public void requestNewPassword(@Nullable final String email) {
        if (!_settings.isPasswordResetEnabled()) {
            LOG.info("Password reset is disabled, no reset mail is sent");
            return;
        }
        final DBPerson person = _personService.getPersonByEmail(email);
        // the caller learns nothing about whether the address is known
        if (person == null || person.isDeleted()) {
            LOG.info("Password reset requested for an unknown address");
            return;
        }
        // The reset path mailed to the person comes from this request, so the stored code and the
        // mailed link stem from the same object.
        final PasswordResetRequest request = _resetCodeGenerator.generatePasswordResetRequest(person.getId(),
                LocalDateTime.now(_clock).plus(RESET_CODE_LIFETIME));
        // the code is stored only if the person received it
        if (_registrationMailService.sendPasswordResetEmail(person, request.getResetPath())) {
            _passwordResetRequestService.registerPasswordResetRequest(request);
        }
    }

    @Override
    public SetNewPasswordResult setNewPassword(@Nullable final String code, @Nullable final String password) {
        if (!_settings.isPasswordResetEnabled()) {
            return SetNewPasswordResult.FORBIDDEN;
        }
        if (code == null || code.isEmpty()) {
            return SetNewPasswordResult.INVALID;
        }
        final PasswordResetRequest request = _passwordResetRequestService.getPasswordResetRequest(code);
        if (request == null) {
            return SetNewPasswordResult.INVALID;
        }
        // A code counts as expired only when its expiry lies strictly before now; on expiry all
        // codes of the person are dropped, so a later retry with it gives INVALID.
        if (request.getExpiry().before(Date.from(_clock.instant()))) {
            _passwordResetRequestService.removePasswordResetRequests(request.getPersonId());
            return SetNewPasswordResult.EXPIRED;
        }
        // The checks run in a fixed order, so a deleted account reports ACCOUNT_INEXISTENT even if
        // it is also blocked, and a blocked account is reported before the password is looked at.
        final DBPerson person = _personService.getPersonById(request.getPersonId());
        if (person == null || person.isDeleted()) {
            return SetNewPasswordResult.ACCOUNT_INEXISTENT;
        }
        if (person.isBlocked()) {
            return SetNewPasswordResult.ACCOUNT_BLOCKED;
        }
        // Up to here the code stays stored, so a person who gets INSECURE, ACCOUNT_BLOCKED or
        // ACCOUNT_INEXISTENT can present it again until it expires.
        if (password == null || password.isEmpty()) {
            return SetNewPasswordResult.INSECURE;
        }
        final DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(person.getId());
        accountSettings.setNewPassword(password);
        try {
            _personService.updateEmailOrPasswordInAccountSettings(accountSettings);
        } catch (final ValidatableException e) {
            // A password that the account settings reject also ends as INSECURE, and the code is
            // kept for another try.
            return SetNewPasswordResult.INSECURE;
        }
        // a code is used only once
        _passwordResetRequestService.removePasswordResetRequests(person.getId());
        return SetNewPasswordResult.SUCCESS;
    }
}
