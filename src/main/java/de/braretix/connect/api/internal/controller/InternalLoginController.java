/*
 * Internal authentication endpoints for the Just Auth Server. The login endpoint checks username
 * and password through Spring Security's AuthenticationManager. On success it adds a
 * trusted-device cookie for the user's person to the response. The user endpoint loads a user by
 * name and strips the password. Both return a JustConnectUser as the JSON body.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.connect.api.internal.controller.model.LoginDto;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.impl.JustAuthenticationDetailsSource;
import de.braretix.onx.security.trusteddevice.business.impl.TrustedDeviceCookieManagerImpl;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@ParametersAreNonnullByDefault
@Hidden
@RestController
@RequestMapping("/internal/auth")
public class InternalLoginController
{
    private final AuthenticationManager _authenticationManager;
    private final UserDetailsService _userDetailsService;
    private final JustAuthenticationDetailsSource _justAuthenticationDetailsSource;
    private final TrustedDeviceCookieManagerImpl _trustedDeviceCookieManager;

    @Autowired
    public InternalLoginController(final AuthenticationManager authenticationManager,
            final UserDetailsService userDetailsService,
            final JustAuthenticationDetailsSource justAuthenticationDetailsSource,
            final TrustedDeviceCookieManagerImpl trustedDeviceCookieManager)
    {
        _authenticationManager = authenticationManager;
        _userDetailsService = userDetailsService;
        _justAuthenticationDetailsSource = justAuthenticationDetailsSource;
        _trustedDeviceCookieManager = trustedDeviceCookieManager;
    }

    @Operation(description = "Authenticates login credentials for Just Auth Server")
    @PostMapping("/login")
    public JustConnectUser login(@RequestBody final LoginDto loginDto,
            final HttpServletRequest request, final HttpServletResponse response)
    {
        // The two-argument constructor creates a token that is not yet authenticated and holds the
        // raw credentials from the body.
        final UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(
                loginDto.getUsername(), loginDto.getPassword());
        // Details are built from the servlet request and attached before authenticate, so the
        // authentication providers can read them.
        authentication.setDetails(_justAuthenticationDetailsSource.buildDetails(request));
        // AuthenticationManager.authenticate throws an AuthenticationException on rejected
        // credentials, so on failure nothing below runs and no cookie is set.
        final Authentication authenticatedUser = _authenticationManager.authenticate(authentication);
        final JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(authenticatedUser);

        // add trusted device cookie if authentication successful
        if (justConnectUser != null) {
            // The profile id string must be parseable, because parseNonnull is used. The cookie is
            // tied to the person the profile belongs to.
            _trustedDeviceCookieManager.addTrustedDeviceCookieForPerson(request, response,
                    ProfileId.parseNonnull(justConnectUser.getProfileId()).asPersonId());
        }
        return justConnectUser;
    }

    @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
    @GetMapping("/user/{username}")
    public JustConnectUser user(@PathVariable final String username)
    {
        // The cast requires the configured UserDetailsService to return a JustConnectUser; any
        // other type throws a ClassCastException.
        final JustConnectUser userDetails = (JustConnectUser) _userDetailsService
                .loadUserByUsername(username);

        // The password is cleared on the loaded object before it is serialized, so the response
        // body carries no password.
        userDetails.setPassword(null);

        return userDetails;
    }

}
