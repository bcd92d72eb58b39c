/*
 * Turns a tenant invitation link into a redirect to the registration page, passing the invitation
 * code and the tenant id as attributes. The invitation is looked up by its code first, and its
 * tenant id fills the redirect. The local exception handler sends a PermissionDeniedException
 * raised during the lookup to the invalid-invitation page instead.
 */
package de.braretix.onx.authorization.presentation.server;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.server.model.LoginPage;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@ParametersAreNonnullByDefault
public class RegistrationController {

  private final TenantInvitationService _tenantInvitationService;

  @Autowired
  public RegistrationController(final TenantInvitationService tenantInvitationService) {
    _tenantInvitationService = tenantInvitationService;
  }

  @RequestMapping(value = "/registerTenant/{tenantInviteCode}", produces = "text/html")
  public void registerForTenant(
      final HttpServletRequest request,
      final HttpServletResponse response,
      @PathVariable("tenantInviteCode") final String tenantInviteCode)
      throws IOException {

    // The lookup uses the raw path value, while the attribute below carries a trimmed copy.
    final TenantInvitation tenantInvitation = _tenantInvitationService
        .checkTenantInvitationCode(tenantInviteCode);
    // trimToEmpty strips surrounding whitespace, so a code of " abc " is passed on as abc;
    // ImmutableMap.of rejects null values, so the tenant id string must be present.
    final ImmutableMap<String, String> additionalAttributes = ImmutableMap.of(
        "invitationHash", StringUtils.trimToEmpty(tenantInviteCode),
        "tenantId", tenantInvitation
            .getTenantId()
            .asString());
    response.sendRedirect(LoginPage.REGISTRATION.getUrl(additionalAttributes));
  }

  @ExceptionHandler(value = PermissionDeniedException.class)
  void onPermissionDenied(
      @SuppressWarnings("unused") final PermissionDeniedException permissionDeniedException,
      @SuppressWarnings("unused") final HttpServletRequest request,
      final HttpServletResponse response)
      throws IOException {
    response.sendRedirect(LoginPage.REGISTRATION_INVALID_HASH.getUrl());
  }
}
