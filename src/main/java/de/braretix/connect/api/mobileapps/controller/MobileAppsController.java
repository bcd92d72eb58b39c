/*
 * Serves the mobile apps REST API for the signed-in user. One GET returns a single info object
 * that combines a profile view of the user with feature and permission flags. Another GET renders
 * the terms page as an HTML view. PUT endpoints accept the terms or change the user's own email or
 * password. The profile view comes from the stored person record, filtered by the configured
 * hidden fields. The flags come from the tracking, app-config and people-gateway services plus the
 * global settings. Every handler takes the user from the injected authorization context, so no
 * user id is read from the request.
 */
package de.braretix.connect.api.mobileapps.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.mobileapps.model.Birthday;
import de.braretix.connect.api.mobileapps.model.EmailUpdate;
import de.braretix.connect.api.mobileapps.model.MobileAppsInfo;
import de.braretix.connect.api.mobileapps.model.MobileAppsSettings;
import de.braretix.connect.api.mobileapps.model.MobileAppsUser;
import de.braretix.connect.api.mobileapps.model.PasswordUpdate;
import de.braretix.connect.api.mobileapps.model.PeopleApiConfig;
import de.braretix.connect.api.mobileapps.service.PeopleApiGatewayService;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.util.PersonUtil;
import de.braretix.onx.tracking.TrackingService;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.TranslationLanguage;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Calendar;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

/**
 * Provides endpoints specific to the mobile apps.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/mobileapps")
@Tag(name = "Mobile Apps")
public class MobileAppsController {

  private final AccountSettingsService _accountSettingsService;
  private final PersonService _personService;

  private final AppConfigService _appConfigService;
  private final PeopleApiGatewayService _peopleApiGatewayService;

  private final I18nService _i18nService;
  private final Settings _settings;
  /**
   * Injected from the justconnect.version property and passed unchanged to the client inside the
   * settings object.
   */
  private final String _platformVersion;

  /**
   * Built from the resource prefix, the API root and the same "/v1/mobileapps" + "/terms" path
   * that showTerms maps. Clients therefore receive a prefixed link to this controller's own terms
   * page.
   */
  private final String _termsPath;
  private final TranslationService _translationService;
  private final TrackingService _trackingService;

  @Autowired
  public MobileAppsController(
      final AccountSettingsService accountSettingsService,
      final PersonService personService, final AppConfigService appConfigService,
      final PeopleApiGatewayService peopleApiGatewayService, final I18nService i18nService,
      final Settings settings, @Value("${justconnect.version}") final String platformVersion,
      @Value("${commonresourceprefix}${api.root}/v1/mobileapps/terms") final String termsPath,
      final TranslationService translationService, final TrackingService trackingService) {
    _accountSettingsService = accountSettingsService;
    _personService = personService;
    _appConfigService = appConfigService;
    _peopleApiGatewayService = peopleApiGatewayService;
    _i18nService = i18nService;
    _settings = settings;
    _platformVersion = platformVersion;
    _termsPath = termsPath;
    _translationService = translationService;
    _trackingService = trackingService;
  }

  @Nonnull
  @GetMapping(path = "/info", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Returns information about the current user and settings required for "
      + "mobile apps.")
  public MobileAppsInfo mobileAppsInfo(@AuthorizedContext final AuthorizationContext authCtx) {
    final PersonId currentId = authCtx.getUserId();
    // The user part needs only the id, but the settings need the whole context, because tracking,
    // available apps and the delete permission are evaluated against it.
    return new MobileAppsInfo(mobileAppsUser(currentId), mobileAppsSettings(authCtx));
  }

  @Nonnull
  @GetMapping(path = "/terms", produces = MediaType.TEXT_HTML_VALUE)
  @Operation(description = "Returns a HTML page containing the terms of service and privacy policy "
      + "required for mobile apps.")
  public ModelAndView showTerms(@AuthorizedContext final AuthorizationContext authCtx) {
    // Texts are resolved for the request locale, so the header and body of the terms page appear
    // in the user's language.
    final BasicConstants i18n = _i18nService.createProxy(BasicConstants.class, authCtx.getLocale());
    final String viewTemplate = "mobileapps_terms";
    // The keys must match the placeholders of the mobileapps_terms template. ImmutableMap.of
    // throws on null values, so all four values must be non-null for the page to render.
    final Map<String, String> model =
        ImmutableMap.of("legalAgreementHeader", i18n.legalAgreementHeader(),
            "legalAgreementText", i18n.legalAgreementText(), "favIconUrl",
            _settings.getFavIconUrl(), "favIconImageType", _settings.getFavIconImageType());
    return new ModelAndView(viewTemplate, model);
  }

  @Nonnull
  @PutMapping(path = "/terms/accept", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Accepts terms of service and privacy policy for current user and returns "
      + "updated user.")
  public MobileAppsUser acceptTerms(@AuthorizedContext final AuthorizationContext authCtx) {
    final PersonId currentId = authCtx.getUserId();

    // When the settings do not require acceptance, nothing is recorded. The user is still
    // returned, and its termsAcceptanceRequired flag is then false.
    if (_settings.isTermsAcceptanceRequired()) {
      acceptTerms(currentId);
    }

    return mobileAppsUser(currentId);
  }

  @PutMapping(path = "/email")
  @Operation(description = "Updates the user's email address.")
  public void updateEmail(@RequestBody final EmailUpdate emailUpdate,
      @AuthorizedContext final AuthorizationContext authCtx)
      throws NewEmailValidationException, WrongPasswordException {
    try {
      // The service receives the new address together with the confirming password. Failures it
      // reports as ValidatableException are rewrapped so that the endpoint throws its own declared
      // validation type.
      _accountSettingsService.updateOwnEmailAddress(emailUpdate.getEmail(),
          emailUpdate.getPassword(), authCtx);
    } catch (final ValidatableException e) {
      throw NewEmailValidationException.fromValidatableException(e);
    }
  }

  @PutMapping(path = "/password")
  @Operation(description = "Updates the user's password.")
  public void updatePassword(@RequestBody final PasswordUpdate passwordUpdate,
      @AuthorizedContext final AuthorizationContext authCtx)
      throws NewPasswordValidationException, WrongPasswordException {
    try {
      // The arguments are the new password first, then the current one for confirmation. Failures
      // of type ValidatableException become NewPasswordValidationException.
      _accountSettingsService.updateOwnPassword(passwordUpdate.getNewPassword(),
          passwordUpdate.getPassword(), authCtx);
    } catch (final ValidatableException e) {
      throw NewPasswordValidationException.fromValidatableException(e);
    }
  }

  private void acceptTerms(final PersonId id) {
    // A login code is generated first because recording the acceptance takes that code as an
    // argument.
    final String loginCode = _personService.generateLoginCode(id);
    _personService.acceptTerms(id, loginCode);
  }

  @Nonnull
  private MobileAppsUser mobileAppsUser(final PersonId id) {
    final DBPerson person = _personService.getPersonByIdNotNull(id);
    // Boolean.TRUE.equals treats a null flag the same as false, so a person with no recorded
    // answer counts as not having accepted.
    final boolean hasAcceptedTerms = Boolean.TRUE.equals(person.getTermsAccepted());
    // Only the email is filtered by visibility; it becomes null when "person.email" is hidden by
    // the settings.
    final String emailAddress = maySeeField("person.email") ? person.getEmail() : null;
    // The acceptance flag is true only when the settings require terms and the person has not
    // accepted them. For example, with the setting on and termsAccepted null, the result is true;
    // with the setting off, it is always false. An empty translation-language Optional becomes
    // null.
    return new MobileAppsUser(person.getId().asProfileId(), person.getFullName(),
        person.getFirstName(), person.getLastName(), emailAddress,
        ImageUrlUtil.imageOrDefault(person.getImage()), toBirthday(person.getBirthday()),
        _settings.isTermsAcceptanceRequired() && !hasAcceptedTerms,
        _translationService.preferredTranslationLanguage(person.getId()).orElse(null));
  }

  @SuppressWarnings("deprecation")
  @CheckForNull
  private Birthday toBirthday(@Nullable final DateWithoutTimezone date) {
    if (date == null) {
      return null;
    }
    // Calendar.getInstance uses the JVM default time zone. The date is read back in that same
    // zone.
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // Calendar.MONTH is zero-based, so March comes back as 2 and is sent as 3. The day and year
    // are used as they are.
    return new Birthday(calendar.get(Calendar.DAY_OF_MONTH),
        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
  }

  @Nonnull
  private MobileAppsSettings mobileAppsSettings(final AuthorizationContext authContext) {
    final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authContext);
    final ImmutableList<UserCoreAppConfig> userAppConfigs =
        _appConfigService.getAvailableCoreAppsConfigs(authContext);
    final PeopleApiConfig config = _peopleApiGatewayService.config();
    // The arguments are positional and almost all boolean, so their order must match the
    // MobileAppsSettings constructor exactly; a swap would still compile. Email editing checks
    // "person.new.email", while email visibility in mobileAppsUser checks "person.email".
    return new MobileAppsSettings(isChatEnabled(userAppConfigs), isNewsEnabled(userAppConfigs),
        _settings.isDeviceLockRequired(), trackingSettings.isCookieBannerEnabled(),
        trackingSettings.isMobileTrackingEnabled(), mayEditField("person.new.email"),
        mayEditField("person.password"), mayDeleteOwnAccount(authContext),
        config.isBirthdayListEnabled(), config.isAbsenceNoteEnabled(),
        config.isAbsenceStatusEnabled(), _platformVersion, _termsPath);
  }

  /**
   * True unless PersonUtil reports the field id as hidden under the settings' hidden person
   * fields.
   */
  private boolean maySeeField(final String fieldId) {
    final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
    return !PersonUtil.isHidden(fieldId, hiddenFields);
  }

  private boolean mayEditField(final String fieldId) {
    final ImmutableList<String> restrictedFields = _settings.getModificationRestrictedPersonFields();
    // A field is editable only if it is visible and not modification-restricted. A hidden field is
    // therefore never editable.
    return maySeeField(fieldId) && !PersonUtil.isRestricted(fieldId, restrictedFields);
  }

  private boolean isChatEnabled(final ImmutableList<UserCoreAppConfig> userAppConfigs) {
    return isAppEnabled(userAppConfigs, CoreApp.CONVERSATIONS);
  }

  private boolean isNewsEnabled(final ImmutableList<UserCoreAppConfig> userAppConfigs) {
    return isAppEnabled(userAppConfigs, CoreApp.NEWS);
  }

  private boolean isAppEnabled(final ImmutableList<UserCoreAppConfig> userAppConfigs,
      final CoreApp coreApp) {
    // True as soon as any available app config belongs to the given core app. An empty list yields
    // false.
    return userAppConfigs.stream().anyMatch(app -> app.getApp() == coreApp);
  }

  private boolean mayDeleteOwnAccount(final AuthorizationContext authContext) {
    // Both conditions must hold: the account-settings feature flag, and PERSON_DELETE permission
    // on the user's own profile. The permission check is skipped when the flag is off.
    return _settings.newAccountSettingsEnabled()
        && authContext.may(authContext.getUserId().asProfileId(), StaticAction.PERSON_DELETE);
  }
}
