/*
 * Exposes a GET endpoint at /v1/jwt under the configured API root that returns a JSON Web Token
 * for the authenticated caller. The authorization context goes to the injected cookie manager,
 * which creates the token. The resulting string is wrapped as a StringLiteral for the response.
 */
package de.braretix.connect.api.token.controller;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.security.jwt.JwtCookieManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.root}/v1/jwt")
@Tags(
  {
    @Tag(name = "JWT"), @Tag(name = "Security")
  })
@ParametersAreNonnullByDefault
public class JWTController
{
  private final JwtCookieManager _jwtCookieManager;

  @Autowired
  public JWTController(final JwtCookieManager jwtCookieManager)
  {
    _jwtCookieManager = jwtCookieManager;
  }

  @RequestMapping(method = RequestMethod.GET)
  @ResponseBody
  @Operation(summary = "Returns a JSON Web Token for the logged in user.")
  @Nonnull
  public StringLiteral getJWT(@AuthorizedContext final AuthorizationContext authContext)
  {
    // A token is created on every call from the caller's authorization context. Only the token
    // string is returned, wrapped in a StringLiteral.
    return new StringLiteral(_jwtCookieManager.createJwt(authContext));
  }
}
