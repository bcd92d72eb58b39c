/*
 * Forwards person related requests from client code to an RPC proxy configured with the "/person"
 * path, through one shared instance. The class implements PersonControllerAsync itself, so callers
 * can use it wherever that interface is expected. Each method hands its arguments and callback
 * unchanged to a single proxy. Nothing is cached, checked or transformed here: results and
 * failures reach the caller's AsyncCallback exactly as the proxy delivers them, after the method
 * has already returned.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.onx.person.presentation.shared.PersonControllerAsync;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.settings.ProfileSettings;

import java.util.List;
import java.util.Map;

public final class PersonMediator implements PersonControllerAsync {

  /**
   * Built eagerly when the class is initialised, and the constructor is private, so this is the
   * only instance and all callers share one proxy.
   */
  private static final PersonMediator INSTANCE = new PersonMediator();
  /**
   * This proxy is separate from the one PersonClientFactoryImpl creates, although both are given
   * the same path.
   */
  private final PersonControllerAsync _personRemoteServiceAsync =
      GWT.create(PersonController.class);

  private PersonMediator() {
    // Configured in the constructor so the proxy has its path before getInstance can hand out the
    // mediator.
    UrlUtil.setRemoteServiceUrl(_personRemoteServiceAsync, "/person");
  }

  public static PersonMediator getInstance() {
    return INSTANCE;
  }

  /** @inheritDoc */
  @Override
  public void getProfileSettings(
      final PersonId personId,
      final AsyncCallback<ProfileSettings> cb) {
    _personRemoteServiceAsync.getProfileSettings(personId, cb);
  }

  @Override
  public void getPersonDetailsModelById(
      final PersonId personId,
      final AsyncCallback<PersonDetailsModel> callback) {
    _personRemoteServiceAsync.getPersonDetailsModelById(personId, callback);
  }

  /** @inheritDoc */
  @Override
  public void getPersonTeaserModelsByIds(
      final ImmutableSet<PersonId> ids,
      final AsyncCallback<Map<PersonId, PersonTeaserModel>> callback) {
    // All ids go out in one request; the callback receives a map keyed by PersonId rather than a
    // list, so the caller looks each id up instead of relying on order.
    _personRemoteServiceAsync.getPersonTeaserModelsByIds(ids, callback);
  }

  /** @inheritDoc */
  @Override
  public void getPersonTeaserModelById(
      final PersonId id,
      final AsyncCallback<PersonTeaserModel> callback) {
    _personRemoteServiceAsync.getPersonTeaserModelById(id, callback);
  }

  /** @inheritDoc */
  @Override
  public void deleteAccount(
      final String password, final AsyncCallback<Void> callback) {
    // The password is forwarded as given; the callback is typed Void, so success carries no data
    // and only onFailure tells the caller that the deletion did not go through.
    _personRemoteServiceAsync.deleteAccount(password, callback);
  }

  @Override
  public void deleteAccountAsSuperadmin(
      final PersonId personId, final AsyncCallback<Void> callback) {
    // Unlike deleteAccount, this variant takes the target PersonId and no password.
    _personRemoteServiceAsync.deleteAccountAsSuperadmin(personId, callback);
  }

  /** @inheritDoc */
  @Override
  public void getAccountSettings(
      final PersonId personId, final AsyncCallback<DBAccountSettings> callback) {
    _personRemoteServiceAsync.getAccountSettings(personId, callback);
  }

  @Override
  public void validatePassword(
      final String password, final AsyncCallback<List<ValidationResult>> callback) {
    // The result is a list of ValidationResult, so one password can come back with several results
    // at once.
    _personRemoteServiceAsync.validatePassword(password, callback);
  }

  @Override
  public void getEmailNotificationSettings(
      final PersonId personId, final AsyncCallback<EmailNotificationSettingsBean> callback) {
    _personRemoteServiceAsync.getEmailNotificationSettings(personId, callback);
  }

  @Override
  public void updateEmailNotificationSettings(
      final EmailNotificationSettingsBean emailNotificationSettingsBean,
      final AsyncCallback<Void> callback) {
    // Sends the whole settings bean in one call; the callback gets Void, so the caller must keep
    // its own copy if it needs the stored values afterwards.
    _personRemoteServiceAsync.updateEmailNotificationSettings(emailNotificationSettingsBean, callback);
  }

  /** @inheritDoc */
  @Override
  public void setPersonBlocked(
      final PersonId personId, final boolean block, final AsyncCallback<Void> callback) {
    // The same call both blocks and unblocks; the block flag is forwarded unchanged.
    _personRemoteServiceAsync.setPersonBlocked(personId, block, callback);
  }

  /** @inheritDoc */
  @Override
  public void getPersonPopupModelById(
      final PersonId personId,
      final ImmutableSet<? extends Action> requiredActions,
      final AsyncCallback<PersonPopupModel> callback) {
    // requiredActions may hold any Action subtype and is sent along with the id in the same
    // request.
    _personRemoteServiceAsync.getPersonPopupModelById(
        personId, requiredActions, callback);
  }

  /** @inheritDoc */
  @Override
  public void updateEmailAddressForDifferentUser(
      final PersonId affectedPerson,
      final String newEmail,
      final AsyncCallback<DBAccountSettings> callback) {
    // The variants for another person take the affected PersonId and no password, while the
    // own-account variants take a password instead; all four return DBAccountSettings.
    _personRemoteServiceAsync.updateEmailAddressForDifferentUser(
        affectedPerson, newEmail, callback);
  }

  /** @inheritDoc */
  @Override
  public void updateOwnEmailAddress(
      final String newEmail,
      final String password,
      final AsyncCallback<DBAccountSettings> callback) {
    _personRemoteServiceAsync.updateOwnEmailAddress(newEmail, password, callback);
  }

  /** @inheritDoc */
  @Override
  public void updateOwnPassword(
      final String newPassword,
      final String oldPassword,
      final AsyncCallback<DBAccountSettings> callback) {
    // The new password comes first and the old one second; both are String, so swapping them at a
    // call site compiles without complaint.
    _personRemoteServiceAsync.updateOwnPassword(newPassword, oldPassword, callback);
  }

  /** @inheritDoc */
  @Override
  public void updatePasswordForDifferentUser(
      final PersonId affectedPerson,
      final String newPassword,
      final AsyncCallback<DBAccountSettings> callback) {
    _personRemoteServiceAsync.updatePasswordForDifferentUser(affectedPerson,
        newPassword, callback);
  }

  @Override
  public void setActivated(
      final PersonId personId,
      final boolean activated,
      final AsyncCallback<Void> callback) {
    // The activated flag is forwarded unchanged, so this one method both activates and
    // deactivates.
    _personRemoteServiceAsync.setActivated(personId, activated, callback);
  }

}
