/*
 * Immutable profile snapshot of the signed-in user, filled by the controller from the stored
 * person record. Only the email, birthday and preferred translation language may be null. A null
 * email means the field is hidden by settings; a null birthday means none is stored; a null
 * language means no preference.
 */
package de.braretix.connect.api.mobileapps.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.translation.model.TranslationLanguage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The user that is authenticated.
 */
@ParametersAreNonnullByDefault
public class MobileAppsUser {

  private final ProfileId _profileId;
  private final String _name;
  private final String _firstName;
  private final String _lastName;
  private final String _email;
  /**
   * The controller fills this from ImageUrlUtil.imageOrDefault, not from the raw person image.
   */
  private final String _imageId;
  private final Birthday _birthday;
  /**
   * Precomputed by the controller. It is true only when the settings require terms and the person
   * has not accepted them.
   */
  private final boolean _termsAcceptanceRequired;
  private final TranslationLanguage _preferredTranslationLanguage;

  public MobileAppsUser(final ProfileId profileId, final String name, final String firstName,
      final String lastName, @Nullable final String email, final String imageId,
      @Nullable final Birthday birthday, final boolean termsAcceptanceRequired,
      @Nullable final TranslationLanguage preferredTranslationLanguage) {
    _profileId = profileId;
    _name = name;
    _firstName = firstName;
    _lastName = lastName;
    _email = email;
    _imageId = imageId;
    _birthday = birthday;
    _termsAcceptanceRequired = termsAcceptanceRequired;
    _preferredTranslationLanguage = preferredTranslationLanguage;
  }

  @Nonnull
  public ProfileId getProfileId() {
    return _profileId;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public String getFirstName() {
    return _firstName;
  }

  @Nonnull
  public String getLastName() {
    return _lastName;
  }

  @CheckForNull
  public String getEmail() {
    return _email;
  }

  @Nonnull
  public String getImageId() {
    return _imageId;
  }

  @CheckForNull
  public Birthday getBirthday() {
    return _birthday;
  }

  public boolean isTermsAcceptanceRequired() {
    return _termsAcceptanceRequired;
  }

  @CheckForNull
  public TranslationLanguage getPreferredTranslationLanguage() {
    return _preferredTranslationLanguage;
  }
}
