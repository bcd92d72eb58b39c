/*
 * Immutable bundle of feature and permission flags that the controller builds in one constructor
 * call and returns inside the mobile apps info. Most getters simply expose constructor values. Two
 * do not: gateway search is always reported as available, and the absence note length limit is the
 * constant 50. The version string and the terms path are passed through unchanged from the
 * controller's injected properties.
 */
package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsSettings {

  private static final Integer ABSENCE_NOTE_MAX_LENGTH = 50;

  private final boolean _chatEnabled;
  private final boolean _newsEnabled;
  private final boolean _deviceLockRequired;
  private final boolean _cookieBannerEnabled;
  /**
   * Filled from the mobile-tracking setting of the tracking service, not from the cookie banner
   * setting.
   */
  private final boolean _trackingEnabled;
  /**
   * The controller sets this only when "person.new.email" is both visible and not
   * modification-restricted.
   */
  private final boolean _changeEmailEnabled;
  private final boolean _changePasswordEnabled;
  private final boolean _deleteAccountEnabled;
  private final boolean _birthdayListEnabled;
  private final boolean _absenceNoteEnabled;
  private final boolean _absenceStatusEnabled;
  private final String _platformVersion;
  private final String _termsPath;

  /**
   * All thirteen parameters are positional. Callers must keep this exact order, because swapped
   * booleans still compile.
   */
  public MobileAppsSettings(final boolean chatEnabled, final boolean newsEnabled,
      final boolean deviceLockRequired, final boolean cookieBannerEnabled,
      final boolean trackingEnabled, final boolean changeEmailEnabled,
      final boolean changePasswordEnabled, final boolean deleteAccountEnabled,
      final boolean birthdayListEnabled, final boolean absenceNoteEnabled,
      final boolean absenceStatusEnabled, final String platformVersion, final String termsPath) {
    _chatEnabled = chatEnabled;
    _newsEnabled = newsEnabled;
    _deviceLockRequired = deviceLockRequired;
    _cookieBannerEnabled = cookieBannerEnabled;
    _trackingEnabled = trackingEnabled;
    _changeEmailEnabled = changeEmailEnabled;
    _changePasswordEnabled = changePasswordEnabled;
    _deleteAccountEnabled = deleteAccountEnabled;
    _birthdayListEnabled = birthdayListEnabled;
    _absenceNoteEnabled = absenceNoteEnabled;
    _absenceStatusEnabled = absenceStatusEnabled;
    _platformVersion = platformVersion;
    _termsPath = termsPath;
  }

  public boolean isChatEnabled() {
    return _chatEnabled;
  }

  public boolean isNewsEnabled() {
    return _newsEnabled;
  }

  public boolean isDeviceLockRequired() {
    return _deviceLockRequired;
  }

  public boolean isCookieBannerEnabled() {
    return _cookieBannerEnabled;
  }

  public boolean isTrackingEnabled() {
    return _trackingEnabled;
  }

  public boolean isChangeEmailEnabled() {
    return _changeEmailEnabled;
  }

  public boolean isChangePasswordEnabled() {
    return _changePasswordEnabled;
  }

  public boolean isDeleteAccountEnabled() {
    return _deleteAccountEnabled;
  }

  public boolean isBirthdayListEnabled() {
    return _birthdayListEnabled;
  }

  /**
   * A fixed value that is independent of any setting or user.
   */
  public boolean isSearchInMobileGatewayAvailable() {
    return true;
  }

  public boolean isAbsenceNoteEnabled() {
    return _absenceNoteEnabled;
  }

  /**
   * Returns the shared constant 50 for every instance, regardless of constructor input.
   */
  public Integer getAbsenceNoteMaxLength() {
    return ABSENCE_NOTE_MAX_LENGTH;
  }

  public boolean isAbsenceStatusEnabled() {
    return _absenceStatusEnabled;
  }

  @Nonnull
  public String getPlatformVersion() {
    return _platformVersion;
  }

  @Nonnull
  public String getTermsPath() {
    return _termsPath;
  }
}
