/*
 * Serves the account REST endpoints: unauthenticated ones under the "/unauthorized" prefix for
 * activation and password-reset mails, setting a new password, listing registration fields,
 * registering through a tenant invitation code and one-click unsubscribe, plus authorized ones for
 * checking an email, fetching a login code and accepting terms. Each endpoint hands its work to a
 * person, registration, password or invitation service and turns the outcome into an API model or
 * a CommonException with an ErrorCode. Registration validation errors come back as a normal
 * RegistrationResult instead of being thrown. The terms endpoints are meant to be called in order:
 * getLoginCode first, then acceptTerms with that code, and both depend on the same Settings flag.
 */
package de.braretix.connect.api.account.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.connect.api.account.converter.RegistrationFieldConverter;
import de.braretix.connect.api.account.converter.RegistrationFormModelConverter;
import de.braretix.connect.api.account.model.Registration;
import de.braretix.connect.api.account.model.RegistrationResult;
import de.braretix.connect.api.account.model.SetNewPasswordModel;
import de.braretix.connect.api.account.model.register.RegistrationFields;
import de.braretix.connect.api.common.exception.CommonException;
import de.braretix.connect.api.common.model.ErrorCode;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.person.converter.DBPersonConverterFactory;
import de.braretix.connect.api.person.model.CurrentPerson;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.NewPasswordService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.business.model.SetNewPasswordResult;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.root}/v1/account")
@Tag(name = "Account")
@ParametersAreNonnullByDefault
public class AccountController {
  private static final String UNAUTHORIZED = "/unauthorized";

  private final RegistrationService _registrationService;

  private final NewPasswordService _newPasswordService;

  /**
   * Holds the converter itself despite the field name; it turns the service's registration field
   * description into localized tabs for registrationFieldsForTenant.
   */
  private final RegistrationFieldConverter _registrationFieldConverterFactory;

  private final RegistrationFormModelConverter _registrationFormModelConverter;

  private final Settings _settings;

  private final PersonService _personService;
  private final DBPersonConverterFactory _dbPersonConverterFactory;

  private final TenantInvitationService _tenantInvitationService;

  @Autowired
  public AccountController(final RegistrationService registrationService, final NewPasswordService newPasswordService,
                           final RegistrationFieldConverter registrationFieldConverterFactory,
                           final RegistrationFormModelConverter registrationFormModelConverter, final Settings settings,
                           final PersonService personService,
                           final DBPersonConverterFactory dbPersonConverterFactory, TenantInvitationService tenantInvitationService) {
    super();
    _registrationService = registrationService;
    _newPasswordService = newPasswordService;
    _registrationFieldConverterFactory = registrationFieldConverterFactory;
    _registrationFormModelConverter = registrationFormModelConverter;
    _settings = settings;
    _personService = personService;
    _dbPersonConverterFactory = dbPersonConverterFactory;
    _tenantInvitationService = tenantInvitationService;
  }

  @RequestMapping(value = UNAUTHORIZED + "/{email}/requestActivation", method = RequestMethod.POST)
  @Nonnull
  @Operation(description = "Request an activation mail")
  public ResponseStatus requestActivation(@PathVariable("email") final String email) {
    // The response is SUCCESS whenever the service call returns, so the caller learns nothing
    // about whether the address exists; exceptions from the service propagate unchanged.
    _registrationService.requestActivation(email);
    return ResponseStatus.SUCCESS;
  }

  @RequestMapping(value = UNAUTHORIZED + "/{email}/requestNewPassword", method = RequestMethod.POST)
  @Nonnull
  @Operation(description = "Request a new password")
  public ResponseStatus requestNewPassword(@PathVariable("email") final String email) {
    // Same pattern as requestActivation: any normal return of the service becomes SUCCESS.
    _newPasswordService.requestNewPassword(email);
    return ResponseStatus.SUCCESS;
  }

  @RequestMapping(value = UNAUTHORIZED + "/{code}/setNewPassword", method = RequestMethod.POST)
  @Nonnull
  @Operation(description = "Set a new password")
  public ResponseStatus setNewPassword(@Nullable @PathVariable("code") final String code,
                                       @RequestBody final SetNewPasswordModel newPasswordModel, final HttpServletRequest request,
                                       final HttpServletResponse response) throws CommonException {
    // The code may be null and is passed to the service unchanged; the service's enum result alone
    // decides the response below.
    final SetNewPasswordResult result = _newPasswordService.setNewPassword(code, newPasswordModel.getPassword());

    // Every non-success result becomes a CommonException whose ErrorCode follows the enum, e.g.
    // INSECURE maps to PASSWORD_INSECURE and INVALID to WRONG_FORMAT.
    switch (result) {
      case ACCOUNT_BLOCKED:
        throw new CommonException(ErrorCode.ACCOUNT_BLOCKED, "Account is blocked");
      case ACCOUNT_INEXISTENT:
        throw new CommonException(ErrorCode.ACCOUNT_INEXISTENT, "account inexistent");
      case EXPIRED:
        throw new CommonException(ErrorCode.EXPIRED, "Key is expired");
      case FORBIDDEN:
        throw new CommonException(ErrorCode.FORBIDDEN, "Request new password is forbidden");
      case INSECURE:
        throw new CommonException(ErrorCode.PASSWORD_INSECURE, "Password is not secure");
      case INVALID:
        throw new CommonException(ErrorCode.WRONG_FORMAT, "invalid key");
      case SUCCESS:
        // Ends the login attached to this request once the password has changed, so the caller has
        // to log in again with the new password.
        logout(request);
        return ResponseStatus.SUCCESS;
      default:
        // Reached only for enum constants that have no case above.
        throw new CommonException(ErrorCode.NOT_IMPLEMENTED, "no implementation for " + result);
    }
  }

  /**
   * Swallows ServletException so that a failed logout cannot turn an already completed password
   * change into an error response.
   */
  private void logout(final HttpServletRequest request) {
    try {
      request.logout();
    } catch (final ServletException e) {
      // can be ignored
    }
  }

  @Nonnull
  @RequestMapping(value = UNAUTHORIZED + "/registrationFieldsForTenant", method = RequestMethod.GET)
  public RegistrationFields registrationFieldsForTenant(@Nullable @RequestParam("locale") final String locale, @RequestParam("tenantInvitation") String tenantInvitationCode) {
    // Called only for its check of the invitation code; the returned invitation is not used here,
    // whereas registerForTenant takes the tenant from it.
    _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode);

    // The locale may be null and is handed to the converter as the language for labels and
    // translations.
    return new RegistrationFields(
        _registrationFieldConverterFactory.transform(_registrationService.getRegistrationFields(""), locale)
    );
  }

  @PostMapping(path = UNAUTHORIZED + "/oneclickunsubscribe/{token}")
  @Operation(description = "disables email notifications for a profile - both specified in the token")
  public void oneClickUnsubscribe(@PathVariable("token") final String token) {
    // Returns nothing, so a successful call answers with an empty body.
    _personService.disableEmailNotificationsByOneClickUnsubscribeToken(token);
  }

  @Nonnull
  @RequestMapping(value = UNAUTHORIZED + "/registerForTenant", method = RequestMethod.PUT)
  public RegistrationResult registerForTenant(@Nullable @RequestParam("locale") final String locale,
                                              @RequestParam("tenantInvitation") final String tenantInvitationCode,
                                              @RequestBody final Registration model) {
    // The invitation is resolved before the body is converted, and its tenant is the one the new
    // account is registered for.
    final TenantInvitation tenantInvitation = _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode);
    try {
      final RegistrationModel registration = _registrationFormModelConverter.transform(model);
      // Overwrites whatever tenant the converted model carries, so the tenant cannot be chosen
      // through the request body.
      registration.setTenantId(tenantInvitation.getTenantId());

      return register(locale, registration);
    } catch (final RegistrationValidationException e) {
      // Catches validation failures from both the converter and register and returns them as an
      // immutable copy of the error multimap, giving the client a normal result listing the errors
      // instead of an error status.
      return new RegistrationResult(ImmutableSetMultimap.copyOf(e.getErrors()));
    }
  }

  @Nonnull
  private RegistrationResult register(@Nullable final String locale, final RegistrationModel registration)
      throws RegistrationValidationException {
    // Fully qualified because the service's result type has the same simple name as the API model
    // RegistrationResult imported above.
    final de.braretix.onx.person.shared.model.RegistrationResult result =
        _registrationService.register(registration, locale);

    // Only the person id and account status are passed on to the client.
    return new RegistrationResult(result.getPersonId(), result.getAccountStatus());
  }

  @RequestMapping(value = "/{email}/registered", method = RequestMethod.POST)
  @Nonnull
  public Boolean isEmailRegistered(@AuthorizedContext final AuthorizationCheckContext authContext,
                                   @PathVariable("email") final String email) {
    // The permission check runs before the lookup, so the service is queried only after the check
    // has passed.
    authContext.check(StaticAction.CHECK_IS_EMAIL_REGISTERED);

    return _registrationService.isEmailRegistered(email);
  }

  @RequestMapping(value = "/loginCode", method = RequestMethod.GET)
  @CheckForNull
  @Operation(
      description = "Get the login code of the current user. This code is required to accept the terms. " +
                    "No login code" +
                    "returned, if terms don't need to be accepted."
  )
  public StringLiteral getLoginCode(@AuthorizedContext final AuthorizationContext authContext) throws
                                                                                               NotLoggedInException {
    // With terms acceptance switched off no code is produced and the endpoint answers with no
    // value, matching @CheckForNull.
    if (!_settings.isTermsAcceptanceRequired()) {
      return null;
    }

    // The generated code is what acceptTerms later expects in its loginCode parameter.
    return StringLiteral.fromString(_personService.generateLoginCode(authContext.getUserId()));
  }

  @RequestMapping(value = "/acceptTerms", method = RequestMethod.PUT)
  @Nonnull
  @Operation(description = "Current user accepts the terms/legal agreements")
  public CurrentPerson acceptTerms(@RequestParam("loginCode") final String loginCode,
                                   @AuthorizedContext final AuthorizationContext authContext) throws CommonException {
    // Thrown before the try block, so it reaches the client with NOT_FOUND rather than being
    // turned into INTERNAL_SERVER_ERROR by the catch below.
    if (!_settings.isTermsAcceptanceRequired()) {
      throw new CommonException(ErrorCode.NOT_FOUND, "Server not allowed to accept terms");
    }

    try {
      // Acceptance comes first and the person is reloaded afterwards, so the returned
      // CurrentPerson already reflects the accepted terms; it is converted for the caller's
      // tenant.
      _personService.acceptTerms(authContext.getUserId(), loginCode);

      final DBPerson person = _personService.getPersonByIdNotNull(authContext.getUserId());
      final TenantId tenantId = authContext.getTenantId();

      return _dbPersonConverterFactory.converterToCurrentPerson(tenantId).apply(person);
    } catch (final NotLoggedInException e) {
      // Checked before the RuntimeException clause so a missing login is reported as UNAUTHORIZED.
      throw new CommonException(ErrorCode.UNAUTHORIZED, "Need to be logged in");
    } catch (final RuntimeException e) {
      // Any other runtime failure, including one from the person converter, becomes
      // INTERNAL_SERVER_ERROR and the original message is not passed on.
      throw new CommonException(ErrorCode.INTERNAL_SERVER_ERROR, "Failed to accept terms");
    }
  }
}
