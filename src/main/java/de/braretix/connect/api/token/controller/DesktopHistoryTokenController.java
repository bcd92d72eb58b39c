/*
 * Exposes a GET endpoint at /v1/token/resolve under the configured API root. It passes the single
 * token query parameter and the caller's authorization context to the resolver service and returns
 * the resolved result as the response body. Resolution is done entirely by the injected service.
 */
package de.braretix.connect.api.token.controller;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.mobile.DesktopHistoryTokenResolverService;
import de.braretix.onx.mobile.model.ResolvedDesktopHistoryToken;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${api.root}/v1/token")
@Tag(name = "History Token")
@ParametersAreNonnullByDefault
public class DesktopHistoryTokenController
{
  /**
   * Injected once through the constructor and reused for every request this controller handles.
   */
  private final DesktopHistoryTokenResolverService _resolverService;

  @Autowired
  public DesktopHistoryTokenController(final DesktopHistoryTokenResolverService resolverService)
  {
    _resolverService = resolverService;
  }

  @RequestMapping(value = "/resolve", method = RequestMethod.GET)
  @ResponseBody
  @Operation(description = "Resolves the given token strings.")
  @Nonnull
  public ResolvedDesktopHistoryToken resolveDesktopHistoryToken(@RequestParam("token") final String token,
                                                                @AuthorizedContext final AuthorizationCheckContext authContext)
  {
    return _resolverService.resolveToken(token, authContext);
  }
}
