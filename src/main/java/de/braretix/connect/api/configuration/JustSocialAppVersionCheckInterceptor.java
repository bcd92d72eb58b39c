/*
 * Rejects requests from app versions that are too old. The version is read from the request by a
 * static SocialClientVersionsService helper and checked by the injected service instance. When the
 * version code is too low, the request is answered with 412 and the check result's message.
 */
package de.braretix.connect.api.configuration;

import de.braretix.onx.social.SocialClientVersion;
import de.braretix.onx.social.SocialClientVersionCheckResult;
import de.braretix.onx.social.SocialClientVersionsService;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@ParametersAreNonnullByDefault
public final class JustSocialAppVersionCheckInterceptor extends HandlerInterceptorAdapter {
  
  private final SocialClientVersionsService _socialClientVersionsService;
  
  public JustSocialAppVersionCheckInterceptor(SocialClientVersionsService socialClientVersionsService) {
    _socialClientVersionsService = socialClientVersionsService;
  }
  
  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
    // This static helper reads the version from the request; the injected instance is only used
    // for the check that follows.
    SocialClientVersion clientVersion = SocialClientVersionsService.getVersion(request);
    SocialClientVersionCheckResult versionCheckResult = _socialClientVersionsService.checkVersion(clientVersion);
    if (versionCheckResult.isVersionCodeTooLow()) {
      // HTTP 412 PRECONDITION FAILED indicates an outdated version of the app
      response.sendError(HttpStatus.PRECONDITION_FAILED.value(), versionCheckResult.getErrorMessage());
      // Returning false stops the handler chain, so the controller never runs. sendError has
      // already produced the response.
      return false;
    }
    // Any result other than "too low" lets the request through unchanged.
    return true;
  }
  
}
