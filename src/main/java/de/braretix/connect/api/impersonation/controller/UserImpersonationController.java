/*
 * Exposes a hidden POST endpoint that returns a login JWT for another person, wrapped as a string
 * literal, so the authorized caller can act as that person. A settings flag gates the feature. The
 * path segment must parse to a PersonId before ImpersonationService is called with the caller's
 * authorization context.
 */
package de.braretix.connect.api.impersonation.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.impersonation.ImpersonationService;

import io.swagger.v3.oas.annotations.Hidden;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${api.root}/v1/impersonate")
@ParametersAreNonnullByDefault
@Hidden
public class UserImpersonationController
{
    private final Settings _settings;
    private final ImpersonationService _impersonationService;

    public UserImpersonationController(final Settings settings,
            final ImpersonationService impersonationService)
    {
        _settings = settings;
        _impersonationService = impersonationService;
    }

    @ResponseBody
    @Hidden
    @PostMapping("/user/{personId}")
    public @Nonnull StringLiteral get(@AuthorizedContext AuthorizationCheckContext authCtx,
            @PathVariable("personId") String personId)
    {
        // When impersonation is disabled, the endpoint answers as if the resource does not exist,
        // before the person id is even parsed.
        if (!_settings.isUserImpersonationEnabled()) {
            throw new NoSuchElementApiException();
        }
        PersonId parsedPersonId = PersonId.parse(personId);
        // PersonId.parse reports unparseable input by returning null, so this check turns that
        // into an IllegalArgumentException naming the raw value.
        if (parsedPersonId == null) {
            throw new IllegalArgumentException(personId + " is not a valid person id.");
        }
        // The authorization context from the AuthorizedContext resolver is handed to the service
        // unchanged, together with the parsed id.
        String loginJWT = _impersonationService.becomeUser(authCtx, parsedPersonId);
        return new StringLiteral(loginJWT);
    }

}
