/*
 * Changes a person's email address or password, either for the logged-in user, who must confirm
 * with the current password, or for another person on whom the caller holds the account-settings
 * modify permission. Each update method first goes through authCheck, which resolves the target's
 * profile item and checks StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS against the context.
 * ownAuthCheck adds a password match against the stored hash. The methods then load the person's
 * account settings, set the new values and hand them to PersonService for persisting.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.mail.business.PersonActivateNewEmailMailService;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AccountSettingsServiceImpl implements AccountSettingsService {

  private final PersonService _personService;
  private final PersonActivateNewEmailMailService _personActivateNewEmailMailService;
  private final PersonReadWriteDataService _personReadWriteDataService;
  private final PersonValidator _personValidator;
  private final PasswordEncoder _passwordEncoder;



  @Autowired
  public AccountSettingsServiceImpl(
          PersonService personService,
          PersonActivateNewEmailMailService personActivateNewEmailMailService,
          PersonReadWriteDataService personReadWriteDataService,
          PersonValidator personValidator,
          PasswordEncoder passwordEncoder) {
    _personService = personService;
    _personActivateNewEmailMailService = personActivateNewEmailMailService;
    _personReadWriteDataService = personReadWriteDataService;
    _personValidator = personValidator;
    _passwordEncoder = passwordEncoder;
  }

  @Nonnull
  private DBPerson authCheck(PersonId affectedPerson, AuthorizationCheckContext authCtx) {
    // The profile item is resolved first because authCtx.check evaluates the action against that
    // profile object.
    ProfileItem profile = InvalidIdServiceException.check(_personService.getProfileItemByPersonId(affectedPerson));
    authCtx.check(
            profile,
            StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS
    );
    // Returning the profile's person spares callers a second lookup.
    return profile.getPerson();
  }

  @Nonnull
  private DBPerson ownAuthCheck(String password, AuthorizationCheckContextWithUserId authCtx) {
    // The affected person is always the caller's own id from the context, so this path cannot
    // alter another account.
    PersonId affectedPerson = authCtx.getUserId();
    final DBPerson personById = authCheck(affectedPerson, authCtx);
    // A mismatch throws WrongPasswordException before any settings are loaded or changed.
    if (!_passwordEncoder.matches(password, personById.getPasswordHash())) {
      throw new WrongPasswordException();
    }
    return personById;
  }

  @Override
  public void updateOwnEmailAddress(String newEmail, String password, AuthorizationCheckContextWithUserId authCtx) throws ValidatableException {

    final DBPerson person = ownAuthCheck(password, authCtx);

    DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(person.getId());
    accountSettings.setNewmail(newEmail);

    _personService.updateEmailOrPasswordInAccountSettings(accountSettings);

    // Settings are persisted before the mail is sent, and the activation mail goes out only for a
    // non-blank address that differs from the current one; resubmitting the current email saves
    // the settings but sends nothing.
    if (StringUtils.isNotBlank(newEmail) && !newEmail.equals(person.getEmail())) {
      _personActivateNewEmailMailService.sendNewmailActivationEmail(newEmail, person, authCtx);
    }
  }

  @Override
  public void updateEmailAddressForDifferentUser(PersonId affectedPerson, String newEmail, AuthorizationCheckContext authCtx) throws ValidatableException {

    authCheck(affectedPerson, authCtx);

    // oldSettings is passed to the validator as the stored state and accountSettings as the
    // proposed state.
    DBAccountSettings oldSettings = _personReadWriteDataService.getAccountSettingsByPersonId(affectedPerson);

    DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(affectedPerson);
    accountSettings.setNewmail(newEmail);

    ImmutableListMultimap<String, ValidationError> validationErrors = _personValidator.validate(accountSettings, oldSettings);

    // Any validation error aborts before setNewEmail; unlike the own-email path, this path
    // validates here and sends no activation mail.
    if (!validationErrors.isEmpty()) {
      throw new ValidatableException(validationErrors);
    }

    _personService.setNewEmail(affectedPerson, newEmail);
  }

  @Override
  public void updateOwnPassword(String newPassword, String oldPassword, AuthorizationCheckContextWithUserId authCtx) throws ValidatableException {

    final DBPerson person = ownAuthCheck(oldPassword, authCtx);

    DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(person.getId());
    // The old password has already been verified by ownAuthCheck and is passed along with the new
    // one.
    accountSettings.setOldPassword(oldPassword);
    accountSettings.setNewPassword(newPassword);
    _personService.updateEmailOrPasswordInAccountSettings(accountSettings);
  }

  @Override
  public void updatePasswordForDifferentUser(PersonId affectedPerson, String newPassword, AuthorizationCheckContext authCtx) throws ValidatableException {

    authCheck(affectedPerson, authCtx);

    DBAccountSettings accountSettings = _personReadWriteDataService.getAccountSettingsByPersonId(affectedPerson);
    // No old password is set here, so only the permission check in authCheck guards this change.
    accountSettings.setNewPassword(newPassword);
    _personService.updateEmailOrPasswordInAccountSettings(accountSettings);
  }
}
