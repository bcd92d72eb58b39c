/*
 * Asynchronous twin of PersonController used by GWT client code. Each method takes the synchronous
 * parameters plus an AsyncCallback typed with the synchronous return type, with Void for void
 * methods. ServiceException and ValidatableException reach the callback's failure path instead of
 * being thrown. The two interfaces list the same methods in a different order, and each signature
 * must match its counterpart.
 */
package de.braretix.onx.person.presentation.shared;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.requestcollect.shared.CacheRequestCollect;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.settings.ProfileSettings;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface PersonControllerAsync {

  void deleteAccount(@Nonnull String password, @Nonnull AsyncCallback<Void> callback);

  /**
   * java.lang.Void is written out in full here but is the same type as the Void used elsewhere.
   */
  void deleteAccountAsSuperadmin(@Nonnull PersonId id, AsyncCallback<java.lang.Void> callback);

  void getAccountSettings(PersonId userId, AsyncCallback<DBAccountSettings> callback);

  void getEmailNotificationSettings(final PersonId personId,
      final AsyncCallback<EmailNotificationSettingsBean> callback);

  void getPersonDetailsModelById(final PersonId id, final AsyncCallback<PersonDetailsModel> callback);

  /**
   * Both teaser lookups carry the same name "personTeaser". Unlike the birthday lookup in
   * FriendsControllerAsync, they set no timeToLiveMillis, so they fall back to the annotation's
   * default.
   */
  @CacheRequestCollect(name = "personTeaser")
  void getPersonTeaserModelsByIds(ImmutableSet<PersonId> ids, AsyncCallback<Map<PersonId, PersonTeaserModel>> callback);

  @CacheRequestCollect(name = "personTeaser")
  void getPersonTeaserModelById(@Nonnull PersonId id, AsyncCallback<PersonTeaserModel> callback);

  /**
   * Validation outcomes arrive in the list on success, since the synchronous method declares no
   * checked exception.
   */
  void validatePassword(String password, AsyncCallback<List<ValidationResult>> callback);

  void getProfileSettings(@Nullable PersonId userId, @Nonnull AsyncCallback<ProfileSettings> callback);

  void updateEmailNotificationSettings(@Nonnull final EmailNotificationSettingsBean settings, @Nonnull AsyncCallback<Void> callback);

  void setPersonBlocked(
      @Nonnull PersonId personId,
      boolean blocked, @Nonnull AsyncCallback<Void> callback);

  void getPersonPopupModelById(@Nonnull PersonId personId, @Nonnull ImmutableSet<? extends Action> actions, @Nonnull AsyncCallback<PersonPopupModel> callback);

  void updateEmailAddressForDifferentUser(@Nonnull PersonId userId, @Nonnull String emailAddress, @Nonnull AsyncCallback<DBAccountSettings> callback);

  void updateOwnEmailAddress(@Nonnull String emailAddress, @Nonnull String password, @Nonnull AsyncCallback<DBAccountSettings> callback);

  void updateOwnPassword(@Nonnull String oldPassword, @Nonnull String newPassword, @Nonnull AsyncCallback<DBAccountSettings> callback);

  void updatePasswordForDifferentUser(@Nonnull PersonId userId, @Nonnull String newPassword, @Nonnull AsyncCallback<DBAccountSettings> callback);

  void setActivated(@Nonnull PersonId personId, boolean activated, @Nonnull AsyncCallback<Void> callback);

}
