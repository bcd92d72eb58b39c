/*
 * Exposes two token endpoints under the configured API root. The revoke endpoint reads the bearer
 * token from the current request and asks the consumer token services to revoke it, answering
 * SUCCESS or ERROR instead of throwing. The cleanup endpoint first checks the system
 * administration action on the caller's authorization context and only then asks the expired-token
 * service to delete stale tokens. Both services arrive through constructor injection and are held
 * in final fields.
 */
package de.braretix.connect.api.auth.controller;

import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.security.oauth.business.OAuthExpiredTokenService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.authentication.BearerTokenExtractor;
import org.springframework.security.oauth2.provider.authentication.TokenExtractor;
import org.springframework.security.oauth2.provider.token.ConsumerTokenServices;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for management of oauth token (e.g. revocation)
 *
 */
@RestController
@RequestMapping("${api.root}/v1/oauth/token")
@Tags({@Tag(name="OAuth"), @Tag(name="Security")})
@ParametersAreNonnullByDefault
public class OAuthTokenController {

	private final ConsumerTokenServices _consumerTokenServices;
	private final OAuthExpiredTokenService _expiredTokenService;
	private static final TokenExtractor BEARER_AUTHENTICATION_EXTRACTOR = new BearerTokenExtractor();

	@Autowired
	public OAuthTokenController(
			ConsumerTokenServices consumerTokenServices,
			OAuthExpiredTokenService expiredTokenService
			) {
		_consumerTokenServices = consumerTokenServices;
		_expiredTokenService = expiredTokenService;
	}

	@Nonnull
	@RequestMapping(value = "/revoke", method = RequestMethod.DELETE)
	@Operation(description="Revokes the currently active oauth access token.")
	public ResponseStatus revokeToken(HttpServletRequest request) {
		// The extractor returns null when the request carries no bearer token; otherwise the token
		// value becomes the name of the returned Authentication.
		final Authentication auth = BEARER_AUTHENTICATION_EXTRACTOR.extract(request);
		// Short-circuit keeps revokeToken from running without a token; a missing token and a
		// failed revocation both yield ERROR.
		return auth != null && _consumerTokenServices.revokeToken(auth.getName()) ?
				ResponseStatus.SUCCESS :
				ResponseStatus.ERROR;
	}

	@RequestMapping(value = "/expired/delete", method = RequestMethod.DELETE)
	@Operation(description = "Deletes all OAuth tokens that have expired and have no (or also expired) refresh tokens")
	public void deleteExpiredTokens(@AuthorizedContext AuthorizationContext authCtx) {
		// Its result is not used, so the deletion below is stopped only if check itself throws.
		authCtx.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
		_expiredTokenService.deleteExpiredTokens();
	}
}
