/*
 * Spring service that reads person details, teasers and settings and changes account data on
 * behalf of the user of the current session. Each method gets the caller's authorization context
 * from the session provider and hands the work to PersonService, ProfileTeaserService or
 * AccountSettingsService. Some methods check permissions here before reading settings; others only
 * pass the context on to the service. Update methods reload the account settings afterwards, so
 * the returned object shows the change. Deleting an account logs out the current HTTP request
 * through FrontendLoginService whenever the deleted account is the caller's own.
 */
package de.braretix.onx.person.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.presentation.server.JucoLocaleResolver;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.settings.ProfileSettings;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.security.service.MobileLogoutService;

import java.util.List;

import org.gwtwidgets.server.spring.ServletUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class PersonControllerImpl implements PersonController {
    @Autowired
    private PersonService _personService;

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    @Qualifier("personValidator")
    private PersonValidator _personValidator;

    @Autowired
    private AccountSettingsService _accountSettingsService;

    @Autowired
    private JucoLocaleResolver _localeResolver;

    @Autowired
    private FrontendLoginService _frontendLoginService;

    @Autowired
    private PasswordEncoder _passwordEncoder;

	@Autowired
	private MobileLogoutService _mobileLogoutService;

	@Override
	public PersonDetailsModel getPersonDetailsModelById(PersonId personId) {
		// A null id is rejected with a ServiceException before the authorization context is read
		// or any lookup runs.
		if (personId == null) {
			throw new ServiceException("personId must not be null!");
        }

		AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		// An InvalidIDException from the business layer is turned into InvalidIdServiceException,
		// the presentation-level signal for an unknown id.
		try {
			return _profileTeaserService.getPersonDetailsModelById(personId, authorizationContext);
		} catch (InvalidIDException e) {
			throw new InvalidIdServiceException();
		}
    }

    @Override
	public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByIds(final ImmutableSet<PersonId> ids) {
    	return _profileTeaserService.getPersonTeasersByIds(ids, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	@Override
	public PersonTeaserModel getPersonTeaserModelById(final PersonId id) {
    	// Reuses the batch lookup with a one-element set; ImmutableMap.get returns null when the
    	// id has no entry, so an unknown id yields null rather than an exception.
    	return getPersonTeaserModelsByIds(ImmutableSet.of(id)).get(id);
	}

	@Override
	public void deleteAccountAsSuperadmin(final PersonId personId) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		// Deletion comes first; the logout follows only when the superadmin has deleted their own
		// account, because the current session would otherwise stay tied to a removed person.
		_personService.deleteOtherPerson(personId, auth);

		if (auth.getUserId().equals(personId)) {
			_frontendLoginService.logout(ServletUtils.getRequest(), ServletUtils.getResponse());
		}
	}

	@Override
	public void deleteAccount(final String password) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		_personService.deleteOwnPerson(auth, password);
		// The logout always follows a successful self-deletion; if deleteOwnPerson throws, this
		// line is not reached and the session stays logged in.
		_frontendLoginService.logout(ServletUtils.getRequest(), ServletUtils.getResponse());
	}

	@Override
	public DBAccountSettings updateOwnEmailAddress(final String newEmail, final String password) throws ValidatableException {
		final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		// The caller's own id comes from the context, so a client cannot change another person's
		// address through this method.
		_accountSettingsService.updateOwnEmailAddress(newEmail, password, authCtx);
		// reload the settings so the result shows the new email
		return _personService.getAccountSettingsByPersonId(authCtx.getUserId());
	}

	@Override
	public DBAccountSettings updateEmailAddressForDifferentUser(final PersonId affectedPerson, final String newEmail) throws ValidatableException {
		// The caller's context goes to the service, but the settings returned are those of
		// affectedPerson, not the caller's.
		_accountSettingsService.updateEmailAddressForDifferentUser(affectedPerson, newEmail, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
		return _personService.getAccountSettingsByPersonId(affectedPerson);
	}

	@Override
	public DBAccountSettings updateOwnPassword(final String newPassword, final String oldPassword) throws ValidatableException {
		final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		// The old password is passed together with the new one, and the target is always the
		// caller taken from the context.
		_accountSettingsService.updateOwnPassword(newPassword, oldPassword, authCtx);

		// reload the settings after the password change
		return _personService.getAccountSettingsByPersonId(authCtx.getUserId());
	}

	@Override
	public DBAccountSettings updatePasswordForDifferentUser(final PersonId affectedPerson, final String newPassword) throws ValidatableException {
		// Same pattern as the email variant: the change applies to affectedPerson and that
		// person's reloaded settings are returned.
		_accountSettingsService.updatePasswordForDifferentUser(affectedPerson, newPassword, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
		return _personService.getAccountSettingsByPersonId(affectedPerson);
	}

	@Override
	public void updateEmailNotificationSettings(final EmailNotificationSettingsBean emailNotificationSettingsBean) {
		// The target id comes from the submitted bean, not the session, so it may name any person;
		// no permission check runs here, and the context is only passed on to
		// saveEmailNotificationSettings.
		final PersonId userId = emailNotificationSettingsBean.getPersonId();
		final AuthorizationCheckContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		final DBPerson personById = _personService.getPersonById(userId);
		// An unknown person id fails with InvalidIdServiceException before any settings object is
		// built or saved.
		if (personById == null) {
			throw new InvalidIdServiceException();
		}
		// The chat notification flag is passed as its own argument, next to the settings object
		// built from the same bean.
		_personService.saveEmailNotificationSettings(new DBEmailNotificationSettings(userId, emailNotificationSettingsBean),
                emailNotificationSettingsBean.isChatEmailNotificationEnabled(), auth);
	}

	@Override
	public DBAccountSettings getAccountSettings(final PersonId personId) {
		// Reading account settings needs the same PROFILE_MODIFY_ACCOUNT_SETTINGS permission as
		// changing them.
		_authorizationContextProvider.getAuthorizationContextForCurrentUser()
                .check(ProfileId.valueOf(personId), StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

		return _personService.getAccountSettingsByPersonId(personId);
	}

	@Override
	public List<ValidationResult> validatePassword(final String password) {
		return _personValidator.validatePassword(password);
	}

	@Override
	public EmailNotificationSettingsBean getEmailNotificationSettings(final PersonId personId) {
		_authorizationContextProvider.getAuthorizationContextForCurrentUser()
				.check(ProfileId.valueOf(personId), StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

		// Batch lookup with a one-element set; getProfileSettings copes with a null result for a
		// person who has no entry.
		return _personService.getEmailNotificationSettingsByPersonIds(Sets.newHashSet(personId)).get(personId);
	}

	@Override
	public ProfileSettings getProfileSettings(final PersonId personId) {
		// Loads the profile item first because both the permission check and the email below need
		// the item itself rather than just an id.
		final ProfileItem profileItem = InvalidIdServiceException.check(_personService.getProfileItemByPersonId(personId));
		final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		authorizationContext.check((Item) profileItem, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

		// Asks only about PERSON_DELETE; the returned action set seeds ProfileSettings, so the
		// model reflects whether the caller holds that action on this profile.
		final ImmutableSet<Action> may = authorizationContext.may((Item) profileItem, ImmutableSet.of(StaticAction.PERSON_DELETE));
		final ProfileSettings profileSettingsModel = new ProfileSettings(may);

		final String email = profileItem.getPerson().getEmail();

		// Calling the public method repeats the account-settings check on the same person, which
		// has already passed above.
		final EmailNotificationSettingsBean settings = getEmailNotificationSettings(personId);
		// Missing settings hide the section: if there is no entry for the person, settings is null
		// and the flag is false.
		final boolean showEmailNotificationSection = settings != null && settings.isEmailNotificationsVisible();

		profileSettingsModel.setDisplayEmailNotificationSection(showEmailNotificationSection);
		profileSettingsModel.setEmail(email);
		profileSettingsModel.setMobileDevicesCount(_mobileLogoutService.countMobileLogins(personId));
		return profileSettingsModel;
	}

	@Override
	public void setPersonBlocked(final PersonId personId, final boolean block) throws ValidatableException {
		// No check runs here; the caller's context is passed on to setPersonBlocked together with
		// the target and the flag.
		_personService.setPersonBlocked(personId, block, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	@Override
	public void setActivated(final PersonId personId, final boolean activated) throws ServiceException {
		// Same pass-through as setPersonBlocked; the activation flag and the caller's context go
		// unchanged to the service.
		_personService.setAccountActivated(personId, activated, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

    @Override
    public PersonPopupModel getPersonPopupModelById(final PersonId personId, final ImmutableSet<? extends Action> requiredActions) {
        // Single-person lookup through the batch method with a one-element set; the required
        // actions are forwarded, and get returns null if the id has no entry.
        return _profileTeaserService.getPersonPopupModelsByIds(ImmutableSet.of(personId), requiredActions,
                _authorizationContextProvider.getAuthorizationContextForCurrentUser())
                .get(personId);
    }
}
