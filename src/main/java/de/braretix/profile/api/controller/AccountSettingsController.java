/*
 * REST endpoints under /profile/account/api/v1/{profileId}/settings read and change one person's
 * account settings: notification flags, email address, password and mobile logins, and they can
 * delete the account. Every handler first throws ServiceException when newAccountSettingsEnabled
 * is off. Most handlers then check PROFILE_MODIFY_ACCOUNT_SETTINGS and call checkIfPersonExists.
 * The profile id is turned into a person id with asPersonId, and every handler except
 * deleteAccount ends by calling getAccountSettings. The response is therefore always the settings
 * as read back from the services after the change, not the request body.
 */
package de.braretix.profile.api.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.AccountSettings;
import de.braretix.profile.api.model.EmailNotificationSettings;
import de.braretix.profile.api.model.EmailSettings;
import de.braretix.profile.api.model.MobileSettings;
import de.braretix.profile.api.model.Password;
import de.braretix.profile.api.model.UpdateEmailAddress;
import de.braretix.profile.api.model.UpdateEmailNotificationSettings;
import de.braretix.profile.api.model.UpdatePassword;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/account/api/v1")
@Tag(name = "AccountSettings")
public class AccountSettingsController {

  private final AccountSettingsService _accountSettingsService;

  private final PersonService _personService;

  private final Settings _settings;

  private final MobileLogoutService _mobileLogoutService;

  /**
   * Used only by deleteAccount, to end the caller's servlet session after the account is removed.
   */
  private final HttpServletRequest _httpServletRequest;

  @Autowired
  public AccountSettingsController(
      AccountSettingsService accountSettingsService,
      PersonService personService,
      Settings settings,
      MobileLogoutService mobileLogoutService,
      HttpServletRequest httpServletRequest) {
    _accountSettingsService = accountSettingsService;
    _personService = personService;
    _settings = settings;
    _mobileLogoutService = mobileLogoutService;
    _httpServletRequest = httpServletRequest;
  }

  @GetMapping(path = "/{profileId}/settings", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "retrieve account related settings")
  public AccountSettings getAccountSettings(
      @PathVariable("profileId") ProfileId profileId,
      @AuthorizedContext AuthorizationContext authContext) {
    // The feature switch is tested before authorization, so while it is off every caller gets the
    // same ServiceException whatever their rights.
    if (!_settings.newAccountSettingsEnabled()) {
      throw new ServiceException("API not enabled");
    }
    // The permission check comes before the existence check, so a caller without the right is
    // rejected before learning whether the person exists.
    authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
    PersonId personId = profileId.asPersonId();
    checkIfPersonExists(personId);
    // The service lookup works on a set of ids, so a one-element set is built and the single entry
    // is read back out of the returned map by the same person id.
    EmailNotificationSettingsBean emailNotificationSettingsBean =
        _personService
            .getEmailNotificationSettingsByPersonIds(Sets.newHashSet(personId))
            .get(personId);

    DBAccountSettings dbAccountSettings = _personService.getAccountSettingsByPersonId(personId);
    // Combines three sources: the stored notification flags plus two cron expressions from
    // Settings, the stored email, and a mobile flag. The mobile flag is true when
    // countMobileLogins is above zero, so 3 logins give true and 0 give false.
    return new AccountSettings(
        new EmailNotificationSettings(
            emailNotificationSettingsBean.isEmailNotificationsVisible(),
            emailNotificationSettingsBean.isChatEmailNotificationEnabled(),
            emailNotificationSettingsBean.isEmailNotificationConcernMe(),
            _settings.getNotificationMailCron(),
            _settings.getNewChatMessagesEmailSenderCronExpr().getStringValue()),
        new EmailSettings(dbAccountSettings.getEmail()),
        new MobileSettings(_mobileLogoutService.countMobileLogins(personId) > 0L));
  }

  @PutMapping(path = "/{profileId}/settings/notification", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "update email notification settings")
  public AccountSettings updateEmailSettings(
      @PathVariable("profileId") ProfileId profileId,
      @RequestBody UpdateEmailNotificationSettings updateEmailNotificationSettings,
      @AuthorizedContext AuthorizationContext authContext) {
    if (!_settings.newAccountSettingsEnabled()) {
      throw new ServiceException("API not enabled");
    }
    authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

    PersonId personId = profileId.asPersonId();
    checkIfPersonExists(personId);
    // The unread-notification flag is stored inside DBEmailNotificationSettings, while the
    // unread-chat flag is passed as a separate argument; authContext is forwarded with both.
    _personService.saveEmailNotificationSettings(
        new DBEmailNotificationSettings(
            personId, updateEmailNotificationSettings.isUnreadNotificationEmailEnabled()),
        updateEmailNotificationSettings.isUnreadChatMessagesEmailEnabled(),
        authContext);
    // Re-reading, rather than echoing the request, returns the values as the service actually
    // stored them.
    return getAccountSettings(profileId, authContext);
  }

  @PutMapping(path = "/{profileId}/settings/email", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "update email address")
  public AccountSettings updateEmailAddress(
      @PathVariable("profileId") ProfileId profileId,
      @RequestBody UpdateEmailAddress updateEmailAddress,
      @AuthorizedContext AuthorizationContext authContext)
      throws NewEmailValidationException, WrongPasswordException {
    if (!_settings.newAccountSettingsEnabled()) {
      throw new ServiceException("API not enabled");
    }
    // This handler has no explicit authContext.check of its own; the branch below chooses the
    // service call from the caller's identity.
    PersonId personId = profileId.asPersonId();
    checkIfPersonExists(personId);
    try {
      // When the profile is the caller's own, the current password travels with the new address.
      // For another user, only the person id, the new address and authContext are passed, with no
      // password.
      if (personId.equals(authContext.getUserId())) {
        _accountSettingsService.updateOwnEmailAddress(
            updateEmailAddress.getNewEmailAddress(),
            updateEmailAddress.getPassword(),
            authContext);
      } else {
        _accountSettingsService.updateEmailAddressForDifferentUser(
            personId, updateEmailAddress.getNewEmailAddress(), authContext);
      }
    } catch (ValidatableException e) {
      // Validation failures are rethrown as the declared NewEmailValidationException;
      // WrongPasswordException is declared separately and is not caught here.
      throw NewEmailValidationException.fromValidatableException(e);
    }
    return getAccountSettings(profileId, authContext);
  }

  @PutMapping(path = "/{profileId}/settings/password", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "update password")
  public AccountSettings updatePassword(
      @PathVariable("profileId") ProfileId profileId,
      @RequestBody UpdatePassword updatePassword,
      @AuthorizedContext AuthorizationContext authContext)
      throws NewPasswordValidationException, WrongPasswordException {
    if (!_settings.newAccountSettingsEnabled()) {
      throw new ServiceException("API not enabled");
    }
    PersonId personId = profileId.asPersonId();
    checkIfPersonExists(personId);
    try {
      // Changing one's own password needs the old one. For a different user, only the new password
      // and authContext go to the service.
      if (personId.equals(authContext.getUserId())) {
        _accountSettingsService.updateOwnPassword(
            updatePassword.getNewPassword(), updatePassword.getOldPassword(), authContext);
      } else {
        _accountSettingsService.updatePasswordForDifferentUser(
            personId, updatePassword.getNewPassword(), authContext);
      }
    } catch (ValidatableException e) {
      // Converts validation failures into the declared NewPasswordValidationException so clients
      // receive the password-specific error type.
      throw NewPasswordValidationException.fromValidatableException(e);
    }
    return getAccountSettings(profileId, authContext);
  }

  @PostMapping(path = "/{profileId}/settings/logoutMobile", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "logout from all mobile devices connected to this profiles account")
  public AccountSettings logoutFromMobileDevices(
      @PathVariable("profileId") ProfileId profileId,
      @AuthorizedContext AuthorizationContext authContext) {
    if (!_settings.newAccountSettingsEnabled()) {
      throw new ServiceException("API not enabled");
    }
    authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
    checkIfPersonExists(profileId.asPersonId());
    // All mobile logins of the person are ended. The settings returned afterwards are read from
    // the services, so the mobile flag reflects the count at that point.
    _mobileLogoutService.logoutFromMobileDevices(profileId.asPersonId());
    return getAccountSettings(profileId, authContext);
  }

  @PostMapping(path = "/{profileId}/settings/deleteAccount", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "deletes the account for the owner of the profile id")
  public void deleteAccount(
      @PathVariable("profileId") ProfileId profileId,
      @RequestBody Password password,
      @AuthorizedContext AuthorizationContext authContext)
      throws ServletException {
    if (!_settings.newAccountSettingsEnabled()) {
      throw new ServiceException("API not enabled");
    }
    // The account is deleted only when the path profile is the caller's own. For any other profile
    // id, the method returns without an error and without changing anything.
    if (profileId.equals(authContext.getUserId().asProfileId())) {
      // Deletion runs before logout. If deletion throws, for example on a wrong password, the
      // session stays open.
      _personService.deleteOwnPerson(authContext, password.getPassword());
      _httpServletRequest.logout();
    }
  }

  /**
   * Throws ResourceNotFoundException when the service returns null for the id, so handlers stop
   * before reading or changing settings of an unknown person.
   */
  private void checkIfPersonExists(final PersonId personId) {
    DBPerson personById = _personService.getPersonById(personId);
    if (personById == null) {
      throw new ResourceNotFoundException("Person not found");
    }
  }
}
