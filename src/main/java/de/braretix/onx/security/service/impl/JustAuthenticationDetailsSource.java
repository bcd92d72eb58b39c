package de.braretix.onx.security.service.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceCookieService;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * Builds the details of a login: the web details (address, session) and the persons for whom the
 * device is trusted.
 */
public class JustAuthenticationDetailsSource
        implements AuthenticationDetailsSource<HttpServletRequest, JustAuthenticationDetailsSource.JustAuthenticationDetails> {

    /**
     * The details of a login.
     */
    public static class JustAuthenticationDetails extends WebAuthenticationDetails {

        /**
         * The details are Serializable through WebAuthenticationDetails; any new field has to be
         * serializable too.
         */
        private static final long serialVersionUID = 1L;

        private final ImmutableSet<PersonId> _trustedPersons;

        public JustAuthenticationDetails(@Nonnull final HttpServletRequest request, @Nonnull final ImmutableSet<PersonId> trustedPersons) {
            super(request);
            _trustedPersons = trustedPersons;
        }

        /**
         * @return the persons for whom the device of the login is trusted
         */
        @Nonnull
        public ImmutableSet<PersonId> getTrustedPersons() {
            return _trustedPersons;
        }

        /**
         * @return true if the device of the login is trusted for the person
         */
        public boolean isTrustedDevice(@Nonnull final PersonId personId) {
            // Looks the person up in the set read from the cookies when the details were built;
            // later cookie changes are not seen.
            return _trustedPersons.contains(personId);
        }
    }

    private final TrustedDeviceCookieService _trustedDeviceCookieService;

    public JustAuthenticationDetailsSource(@Nonnull final TrustedDeviceCookieService trustedDeviceCookieService) {
        _trustedDeviceCookieService = trustedDeviceCookieService;
    }

    @Override
    public JustAuthenticationDetails buildDetails(final HttpServletRequest request) {
        // The trusted persons are read once per login request, from the cookies whose signature
        // checks out.
        return new JustAuthenticationDetails(request, _trustedDeviceCookieService.getTrustedPersons(request));
    }
}
