package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.RegistrationResult;
import de.braretix.onx.profile.model.Profile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface RegistrationService {

  /**
   * registers a new user
   *
   * @param model contains data of the user
   * @param locale message language
   * @return result of the registration
   * @throws RegistrationValidationException if the model is not valid
   */
  @Nonnull
  RegistrationResult register(RegistrationModel model, @Nullable String locale) throws RegistrationValidationException;

  /**
   * @param person person for which the link is generated
   * @return activation link for the person
   */
  @Nonnull
  String generateActivationLink(DBPerson person);

  /**
   * Creates a profile from the model after the caller's context has passed an authorization check;
   * a failed check surfaces as PermissionDeniedException.
   */
  @Nonnull
  Profile createProfile(RegistrationModel model, AuthorizationCheckContextWithUserId authCtx)
          throws RegistrationValidationException, PermissionDeniedException;

  /**
   * Like createProfile but skips the authorization check, so callers must have authorized the
   * request themselves; validation of the model still applies.
   */
  ProfileId createProfileWithoutAuthCheck(RegistrationModel model) throws RegistrationValidationException;

  /**
   * Skips both the authorization check and model validation, so the model must already be known to
   * be valid when passed in.
   */
  ProfileId createProfileWithoutAuthCheckOrValidation(RegistrationModel model) throws RegistrationValidationException;

  /**
   * A client requests to activate an already registered user via an activation email. This method sends the
   * activation-email.
   * @param locale currently used locale
   */
  void requestActivation(@Nullable String locale);

  /**
   * Returns information about the registration
   *
   * @param locale locale for the texts
   * @return registration fields
   */
  @Nonnull
  RegistrationFields getRegistrationFields(@Nullable String locale);

  /**
   * Tells whether the given email already belongs to a registered person; the address must not be
   * null.
   */
  boolean isEmailRegistered(String email);
}
