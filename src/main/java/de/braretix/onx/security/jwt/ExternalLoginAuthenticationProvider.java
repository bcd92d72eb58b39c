/*
 * Spring Security authentication provider for ExternalLoginAuthenticationToken. authenticate first
 * verifies the carried JWT with the injected verifier and requires a subject. It then loads the
 * person whose numeric id is that subject and turns the record into a JustConnectUser. The user's
 * account status is checked, and the user is returned wrapped in a
 * JustConnectUserAuthenticationToken. Verification, parsing and lookup failures surface as
 * InvalidTokenException; account status failures come from the status checker.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service("externalLoginAuthenticationProvider")
public class ExternalLoginAuthenticationProvider implements JustAuthenticationProvider {
    private static final Logger LOG = LoggerFactory.getLogger(ExternalLoginAuthenticationProvider.class);
    /**
     * AccountStatusUserDetailsChecker throws when the user is locked, disabled, expired or has
     * expired credentials.
     */
    private final UserDetailsChecker _userDetailsChecker = new AccountStatusUserDetailsChecker();
    private final JwtVerifier _jwtVerifier;
    private final PersonReadDataService _personReadDataService;

    @Autowired
    public ExternalLoginAuthenticationProvider(@Qualifier("encryptedJwtVerifier") JwtVerifier jwtVerifier,
            PersonReadDataService personReadDataService) {
        _jwtVerifier = jwtVerifier;
        _personReadDataService = personReadDataService;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Only ExternalLoginAuthenticationToken and its subclasses are accepted, so the cast in
        // getVerifiedJwtClaims normally succeeds; other token types are left to other providers.
        return ExternalLoginAuthenticationToken.class.isAssignableFrom(authentication);
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        final JwtClaims verifiedJwtClaims = getVerifiedJwtClaims(authentication);
        return new JustConnectUserAuthenticationToken(getJustConnectUser(verifiedJwtClaims));
    }

    @Nonnull
    private JwtClaims getVerifiedJwtClaims(Authentication authentication) {
        JwtClaims result;
        try {
            // Requiring a subject makes tokens without one fail at verification, before the
            // subject is used for the person lookup.
            final JwtVerificationConstraintBuilder verifcationConstraints = new JwtVerificationConstraintBuilder().withRequireSubject();
            final String token = ((ExternalLoginAuthenticationToken) authentication).getToken();
            result = _jwtVerifier.verify(verifcationConstraints, token);
            LOG.debug("JWT token successfully verified");
        } catch (JwtKeyLoadingException | ClassCastException | InvalidJwtException ex) {
            LOG.error("Invalid JWT token ", ex);
            throw new InvalidTokenException("Invalid JWT token");
        }
        return result;
    }

    @Nonnull
    private JustConnectUser getJustConnectUser(JwtClaims jwtClaims) {
        // Declared outside the try so that the NumberFormatException message can include the raw
        // subject value.
        String subject = null;
        try {
            subject = jwtClaims.getSubject();
            // The subject must be a decimal person id: "42" gives PersonId 42, while "abc" raises
            // NumberFormatException, which is mapped below.
            final PersonId personId = new PersonId(Long.parseLong(subject));
            final DBPerson person = _personReadDataService.getPersonById(personId);
            if (person == null) {
                throw new InvalidTokenException("Invalid JWT, no User for subject id " + personId);
            }
            final JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(person);
            // Runs after the lookup, so a person whose account flags mark them locked, disabled or
            // expired is refused even when the token itself is valid.
            _userDetailsChecker.check(justConnectUser);
            return justConnectUser;
        } catch (NumberFormatException e) {
            throw new InvalidTokenException("Invalid subject in JWT token: " + subject + " - expected a long!", e);
        } catch (MalformedClaimException e) {
            throw new InvalidTokenException("Malformed JWT token", e);
        }
    }
}
