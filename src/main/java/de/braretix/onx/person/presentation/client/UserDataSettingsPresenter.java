/*
 * Builds the email and password sections of an account settings tab for one person, then saves
 * changes to them through PersonMediator. The constructor decides whether the person is the
 * logged-in user, adds the tab view to the container and loads the account settings. Only after
 * that load succeeds does initGUI register the sections. Each section's content is built by a fill
 * handler, which reads the shared _accountSettings, so the load must finish first. Save handlers
 * check input on the client and show any problems inline; otherwise they call the own-user or
 * different-user variant of the mediator method. Their callbacks replace _accountSettings with the
 * returned settings.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.Verification;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.util.PasswordCheck;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsTabViewImpl;
import de.braretix.onx.person.presentation.client.ui.EmailSettingsViewImpl;
import de.braretix.onx.person.presentation.client.ui.PasswordSettingsViewImpl;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.util.PersonUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class UserDataSettingsPresenter
		implements
			AccountSettingsPresenter.SettingsPresenter {

	/**
	 * Content widget for the password section: the presenter reads the old, new and repeated
	 * password through it and wires focus, key-up and change handlers.
	 */
	public interface PasswordSettingsView extends IsWidget {

		void checkPassword(final String password);

		String getRepeatPassword();

		String getOldPassword();

		String getNewPassword();

		void addNewPasswordFocusHandler(final FocusHandler handler);

		void addNewPasswordKeyUpHandler(final KeyUpHandler handler);

		void addSectionHasChangesHandler(ValueChangeHandler<String> handler);

		void setPasswordValidationVisible(boolean visible);

		void enablePassword(boolean visible);

		void setOldPasswordVisible(boolean visible);
	}

	/**
	 * Content widget for the email section: the presenter fills the current address, toggles
	 * visibility and enabled state, and passes server validation errors keyed by field name to
	 * displayErrorMessage.
	 */
	public interface EmailSettingsView extends IsWidget {
		String getCurrentEmail();
		
		String getNewEmail();

		String getPassword();

		void setCurrentMail(String mail);

		void setNewEmail(String email);

		void setPassword(String password);

		void setNewMailVisible(boolean visible);

		void setPasswordVisible(boolean oldPasswordVisible);

		void setNewMailEnabled(boolean newEmailEnabled);

		void addSectionHasChangesHandler(ValueChangeHandler<String> handler);

		void displayErrorMessage(Map<String, Collection<ValidationError>> errors);
		
		void clearErrors();
	}

	private final static BasicConstants BASIC_CONSTANTS = I18nMediator.BASIC_CONSTANTS;
	private final static ProfileConstants PROFILE_CONSTANTS = I18nMediator.PROFILE;

	/**
	 * Null until the load in updateModels succeeds; each successful email or password save
	 * replaces it with the settings the server returns.
	 */
	private DBAccountSettings _accountSettings;
	private final PersonId _personId;

	private final AccountSettingsPresenter.AccountSettingsTabView _view;
	private final HostPropertiesBean _properties = HostPropertiesMediator
			.getHostPropertiesBean();
	private final ImmutableSet<String> _hiddenFields = _properties
			.getHiddenPersonFields();
	/**
	 * Extra pattern passed to every PersonUtil hidden and restricted check, next to the configured
	 * field lists.
	 */
	private final String[] _additionalWildCards = new String[]{
			"person.*"
	};
	private final Collection<String> _restrictedFields = _properties
			.getModificationRestrictedPersonFields();
	/**
	 * Fixed at construction; it decides whether an old or current password is required and which
	 * mediator variant a save calls.
	 */
	private final boolean _ownProfile;

	public UserDataSettingsPresenter(@Nonnull final PersonId personId,
			@Nonnull final HasWidgets container) {
		_personId = personId;
		// The call is made on the non-null personId, so a missing logged-in id simply yields
		// false.
		_ownProfile = _personId.equals(LoginManagerImpl.getInstance()
				.getPersonId());
		_view = new AccountSettingsTabViewImpl();
		container.add((Widget) _view);
		// Runs last, after the view is attached, because the load callback rebuilds sections
		// inside that view.
		updateModels();
	}

	private void initGUI() {
		// Clears existing sections so that a rebuild does not duplicate them.
		_view.removeAllSections();
		addEmailSection();
		addPasswordSection();

		// Handlers are attached only after both sections exist, so every expand handler receives
		// the complete section list.
		for (final AccountSettingsSection section : _view.getSections()) {
			section.addExpandClickHandler(new SectionExpandClickHandler(section, _view.getSections()));
			section.setCancelClickHandler(new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					// The argument is true only when the tab holds at most one section.
					section.expandAndReset(_view.getSections().size() <= 1);
				}
			});
		}
	}

	private void addPasswordSection() {
		final boolean passwordVisible = AccountSettingsPresenter
				.isPasswordSectionVisible();
		if (passwordVisible) {
			_view.addSection(BASIC_CONSTANTS.password(),
					new AccountSettingsSection.FillSectionHandler() {
						@Override
						public void fillSection(
								final AccountSettingsSection passwordSection) {
							fillPasswordSection(passwordSection);
						}
					});
		}
	}

	private void fillPasswordSection(final AccountSettingsSection passwordSection) {
		final PasswordSettingsView view = new PasswordSettingsViewImpl();
		
		// Matches the save check below, which requires an old password only for the own profile.
		view.setOldPasswordVisible(_ownProfile);
		
		// A restricted password field is still shown, but it is disabled through enablePassword.
		boolean passwordEnabled = !PersonUtil.isRestricted("person.password",
				_restrictedFields, _additionalWildCards);
		if (passwordEnabled) {
			view.setPasswordValidationVisible(false);
			view.addNewPasswordFocusHandler(new FocusHandler() {
				@Override
				public void onFocus(final FocusEvent event) {
					view.setPasswordValidationVisible(true);
				}
			});
		}
		// Re-runs the strength check on every keystroke, whether or not the field is enabled.
		view.addNewPasswordKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				view.checkPassword(view.getNewPassword());
			}
		});
		view.enablePassword(passwordEnabled);
		view.addSectionHasChangesHandler(new SectionHasChangesHandler<>(
				passwordSection));
		view.setPasswordValidationVisible(passwordEnabled);

		passwordSection.setContent(view);

		// Saving reads the same view instance that was just placed in the section.
		passwordSection.setSaveClickHandler(new PasswordSaveHandler(view,
				passwordSection));

	}

	private final class PasswordSaveHandler implements ClickHandler {
		/**
		 * Inner class, so it updates the enclosing handler's section and the presenter's
		 * _accountSettings.
		 */
		private final class PasswordSaveCallback
				extends
					ErrorHandlingAsyncCallback<DBAccountSettings> {
			@Override
			public void handleSuccess(final DBAccountSettings result) {
				_accountSettings = result;
				_passwordSection.showAndHideAfterDelay(
						BASIC_CONSTANTS.saved(), InlineFeedbackWidget.InlineType.INFO);
				_passwordSection.setDisplayLoading(false);
				_passwordSection.hasChanges(false);
			}

			@Override
			public void handleFailure(final Throwable cause) {
				_passwordSection.setDisplayLoading(false);
				// Only errors under the "person.password" key are shown, with their resolved
				// messages concatenated and no separator. If that key has no errors, no message
				// appears; loading has already been cleared.
				if (cause instanceof ValidatableException) {
					Map<String, Collection<ValidationError>> validationErrorMap = ((ValidatableException) cause).getErrors();
					StringBuffer errorMsgs = new StringBuffer();
					Collection<ValidationError> errors = validationErrorMap.get("person.password");
					if (errors != null) {
						for (ValidationError error : errors) {
							errorMsgs.append(I18nMediator.resolveMessage(error.getMessage()));
						}
					}
					if (errorMsgs.length() > 0) {
						// Markup line breaks become newlines for the plain-text feedback widget.
						_passwordSection.showAndHideAfterDelay(errorMsgs.toString().replaceAll("<br />", "\n"), InlineFeedbackWidget.InlineType.ERROR);
					}
				} else if (cause instanceof WrongPasswordException) {
					_passwordSection.showAndHideAfterDelay(
							I18nMediator.EXCEPTION.wrongPasswordSupplied(),
							InlineFeedbackWidget.InlineType.ERROR);
				} else {
					// Any other failure goes to the inherited generic error handling.
					super.handleFailure(cause);	
				}
			}
		}

		private final AccountSettingsSection _passwordSection;
		private final PasswordSettingsView _passwordSettingsView;

		private PasswordSaveHandler(final PasswordSettingsView view,
				final AccountSettingsSection passwordSection) {
			_passwordSettingsView = view;
			_passwordSection = passwordSection;
		}

		@Override
		public void onClick(final ClickEvent event) {
			_passwordSection.hideErrorMessages();
			
			String newPw = _passwordSettingsView.getNewPassword();
			String oldPw = _passwordSettingsView.getOldPassword();
			String repPw = _passwordSettingsView.getRepeatPassword();

			// Collects every failed check instead of stopping at the first. For example, on the
			// own profile with an empty old password, new "abc" and repeat "abd", the result is
			// the old-password-empty message, a newline, the not-equal message, and the strength
			// message if "abc" is not secure.
			StringBuilder errorMsgs = new StringBuilder();
			
			if (_ownProfile && StringUtil.isBlank(oldPw)) {
				appendErrorMsg(errorMsgs, PROFILE_CONSTANTS.oldPasswordEmpty());
			}
			
			if (StringUtil.isBlank(newPw)) {
				appendErrorMsg(errorMsgs, PROFILE_CONSTANTS.passwordEmpty());
			}
			if (!newPw.equals(repPw)) {
				appendErrorMsg(errorMsgs, PROFILE_CONSTANTS.passwordsNotEqual());
			}
			// The strength message is added only when the new password has text, so a blank
			// password reports just the empty message.
			if (ClientStringUtil.hasText(newPw)
					&& !PasswordCheck.isSecure(newPw)) {
				appendErrorMsg(errorMsgs, PasswordCheck
						.checkGetMessage(newPw, BASIC_CONSTANTS).replaceAll("<br />", "\n"));
			}
			
			if (errorMsgs.length() > 0) {
				_passwordSection.showAndHideAfterDelay(errorMsgs.toString(), InlineFeedbackWidget.InlineType.ERROR);
			} else {
				// Loading is shown only when a request is actually sent; both callback paths clear
				// it.
				_passwordSection.setDisplayLoading(true);
				// The own profile sends the old password for checking; another user's password is
				// set with the person id and no old password.
				if (_ownProfile) {
					PersonMediator.getInstance().updateOwnPassword(
							newPw, oldPw, new PasswordSaveCallback());
				} else {
					PersonMediator.getInstance().updatePasswordForDifferentUser(
							_personId, newPw, new PasswordSaveCallback());
				}				
			}
		}

		/**
		 * Puts a newline before every message except the first.
		 */
		private void appendErrorMsg(@Nonnull final StringBuilder errorMsgs,
				@Nonnull final String msg) {
			if (errorMsgs.length() != 0) {
				errorMsgs.append("\n");
			}
			errorMsgs.append(msg);
		}
	}

	private void addEmailSection() {
		final boolean emailVisible = AccountSettingsPresenter
				.isEmailSectionVisible();
		if (emailVisible) {
			_view.addSection(PROFILE_CONSTANTS.email(), new AccountSettingsSection.FillSectionHandler() {

				@Override
				public void fillSection(final AccountSettingsSection emailSection) {
					fillEmailSection(emailSection);
				}
			});
		}
	}

	/**
	 * Reads _accountSettings, so this must run only after the account settings have loaded.
	 */
	private void fillEmailSection(@Nonnull final AccountSettingsSection emailSection) {
		
		final EmailSettingsView view = new EmailSettingsViewImpl();

		view.setCurrentMail(_accountSettings.getEmail());
		
		boolean newEmailVisible = !PersonUtil.isHidden("person.new.email",
				_hiddenFields, _additionalWildCards);
		
		view.setNewMailVisible(newEmailVisible);
		
		
		// The password field is shown only when a new address can be entered on the own profile,
		// as the save check expects.
		view.setPasswordVisible(newEmailVisible && _ownProfile);

		if (newEmailVisible) {
			view.addSectionHasChangesHandler(new SectionHasChangesHandler<>(
					emailSection));
			// A restricted field is disabled, but the save handler is still attached.
			boolean newEmailEnabled = !PersonUtil.isRestricted(
					"person.new.email", _restrictedFields,
					_additionalWildCards);
			view.setNewMailEnabled(newEmailEnabled);
			emailSection.setSaveClickHandler(new EMailSaveHandler(emailSection,
					view));
		} else {
			// With the new-address field hidden, no save handler is set and the save button is
			// disabled.
			emailSection.enableSaveButton(false);
		}

		emailSection.setContent(view);

	}

	private final class EMailSaveHandler implements ClickHandler {

		private final AccountSettingsSection _emailSection;
		private final EmailSettingsView _emailSettingsView;

		private EMailSaveHandler(@Nonnull final AccountSettingsSection emailSection,
				@Nonnull final EmailSettingsView view) {
			_emailSection = emailSection;
			_emailSettingsView = view;
		}

		@Override
		public void onClick(final ClickEvent event) {
			
			_emailSection.hideErrorMessages();
			// Clears both the section notice and the per-field errors from an earlier save.
			_emailSettingsView.clearErrors();
			
			StringBuilder errorMsgs = new StringBuilder();
			// A blank confirmation password on the own profile reports the wrong-password message.
			if (_ownProfile && StringUtil.isBlank(_emailSettingsView.getPassword())) {
				errorMsgs.append(I18nMediator.EXCEPTION.wrongPasswordSupplied());
			}
			final String newmail = _emailSettingsView.getNewEmail();
			if (StringUtil.isBlank(newmail)
					|| !Verification.verifyEmail(newmail)) {
				// A newline is added only when the password message came first.
				if (errorMsgs.length() == 0) {
					errorMsgs.append(BASIC_CONSTANTS.invalidEmail());	
				} else {
					errorMsgs.append("\n" + BASIC_CONSTANTS.invalidEmail());
				}
			}
			if (errorMsgs.length() > 0) {
				_emailSection.showAndHideAfterDelay(errorMsgs.toString(), InlineFeedbackWidget.InlineType.ERROR);
				// Any client-side error stops the save before loading is shown or a request is
				// sent.
				return;
			}
			
			_emailSection.setDisplayLoading(true);
			EmailSaveCallback callback = new EmailSaveCallback(newmail,
					_emailSection, _emailSettingsView);
			if (_ownProfile) {
				PersonMediator.getInstance().updateOwnEmailAddress(
					newmail, _emailSettingsView.getPassword(),
					callback);
			} else {
				PersonMediator.getInstance().updateEmailAddressForDifferentUser(_personId,
						newmail, callback);
			}
		}
	}

	/**
	 * Keeps the requested address so the result message can compare it with what the server
	 * stored.
	 */
	private final class EmailSaveCallback
			extends
				ErrorHandlingAsyncCallback<DBAccountSettings> {

		private final String _newmail;
		private final AccountSettingsSection _emailSection;
		private final EmailSettingsView _emailSettingsView;

		private EmailSaveCallback(@Nonnull final String newmail, @Nonnull final AccountSettingsSection emailSection,
				@Nonnull final EmailSettingsView emailSettingsView) {
			_newmail = newmail;
			_emailSection = emailSection;
			_emailSettingsView = emailSettingsView;
		}
		
		@Override
		public void handleSuccess(final DBAccountSettings result) {
			_accountSettings = result;
			// The current address is updated before the comparison below, so that comparison
			// checks the request against the server's stored email. If "a@x" is requested and the
			// server still returns "b@x", the saved-and-mail-sent message is shown; if it returns
			// "a@x", only the saved message appears.
			_emailSettingsView.setCurrentMail(_accountSettings.getEmail());
			_emailSection.showAndHideAfterDelay(ClientStringUtil
					.hasText(_newmail)
					&&
					!_newmail.equals(_emailSettingsView.getCurrentEmail())
					? PROFILE_CONSTANTS.savedAndMailSend()
					: BASIC_CONSTANTS.saved(), InlineFeedbackWidget.InlineType.INFO);
			_emailSection.setDisplayLoading(false);
			_emailSection.hasChanges(false);
		}

		@Override
		public void handleFailure(final Throwable cause) {
			_emailSection.setDisplayLoading(false);
			// Server validation errors are shown per field by the view instead of as one section
			// notice.
			if (cause instanceof ValidatableException) {
				Map<String, Collection<ValidationError>> errors = ((ValidatableException) cause).getErrors();
				_emailSettingsView.displayErrorMessage(errors);
			} else if (cause instanceof WrongPasswordException) {
				_emailSection.showAndHideAfterDelay(
						I18nMediator.EXCEPTION.wrongPasswordSupplied(),
						InlineFeedbackWidget.InlineType.ERROR);
			} else {
				super.handleFailure(cause);
			}
		}
	}

	private void updateModels() {
		// Sections are removed at once, so the tab stays empty until the load succeeds; on failure
		// only the inherited handling runs and nothing is rebuilt.
		_view.removeAllSections();
		PersonMediator.getInstance().getAccountSettings(_personId,
				new ErrorHandlingAsyncCallback<DBAccountSettings>() {
					@Override
					public void handleSuccess(final DBAccountSettings result) {
						_accountSettings = result;
						initGUI();
					}
				});
	}

	/**
	 * Returns the view's current list, which stays empty until the load completes.
	 */
	@Override
	public List<AccountSettingsSection> getSections() {
		return _view.getSections();
	}
}
