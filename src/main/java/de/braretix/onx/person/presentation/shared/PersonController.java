/*
 * GWT RPC service interface for person data: it reads person models (details, teasers, popup,
 * settings) and changes account data such as email, password, block and activation state. It has
 * no @ParametersAreNonnullByDefault, so only parameters marked @Nonnull are declared non-null.
 * Every method except validatePassword and getPersonPopupModelById declares ServiceException. The
 * four email and password update methods and setPersonBlocked also declare ValidatableException.
 * PersonControllerAsync must mirror each method with a trailing callback.
 */
package de.braretix.onx.person.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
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

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@RemoteServiceRelativePath(PersonController.URL)
public interface PersonController extends RemoteService {
  /**
   * GWT resolves this path relative to the module base URL, and the servlet implementing this
   * interface must be mapped to the same path.
   */
  static final String URL = "/person"; //$NON-NLS-1$

  PersonDetailsModel getPersonDetailsModelById(final PersonId id) throws ServiceException;

  Map<PersonId, PersonTeaserModel> getPersonTeaserModelsByIds(ImmutableSet<PersonId> ids) throws ServiceException;

  @CheckForNull
  PersonTeaserModel getPersonTeaserModelById(@Nonnull PersonId id) throws ServiceException;

  void deleteAccount(@Nonnull String password) throws ServiceException;

  void deleteAccountAsSuperadmin(@Nonnull PersonId id) throws ServiceException;

  DBAccountSettings getAccountSettings(@Nonnull final PersonId id) throws ServiceException;

  /**
   * Declares no checked exception and has no null annotation on its argument. Outcomes come back
   * as a list of ValidationResult rather than as a thrown ValidatableException.
   */
  List<ValidationResult> validatePassword(String password);

  @CheckForNull
  EmailNotificationSettingsBean getEmailNotificationSettings(final PersonId id) throws ServiceException;

  @Nonnull
  ProfileSettings getProfileSettings(@Nullable PersonId userId) throws ServiceException;

  void updateEmailNotificationSettings(@Nonnull EmailNotificationSettingsBean settings) throws ServiceException;

  void setPersonBlocked(@Nonnull final PersonId personId, boolean blocked) throws ServiceException, ValidatableException;

  void setActivated(@Nonnull final PersonId personId, boolean activated) throws ServiceException;

  @CheckForNull
  PersonPopupModel getPersonPopupModelById(@Nonnull PersonId personId, final @Nonnull ImmutableSet<? extends Action> actions);

  @Nonnull
  DBAccountSettings updateOwnEmailAddress(@Nonnull String emailAddress, @Nonnull String password) throws ServiceException, ValidatableException;

  @Nonnull
  DBAccountSettings updateEmailAddressForDifferentUser(@Nonnull final PersonId personId, @Nonnull final String emailAddress) throws ServiceException, ValidatableException;

  @Nonnull
  DBAccountSettings updateOwnPassword(@Nonnull String oldPassword, @Nonnull String newPassword) throws ServiceException, ValidatableException;

  @Nonnull
  DBAccountSettings updatePasswordForDifferentUser(@Nonnull final PersonId personId, @Nonnull final String newPassword) throws ServiceException, ValidatableException;
}
