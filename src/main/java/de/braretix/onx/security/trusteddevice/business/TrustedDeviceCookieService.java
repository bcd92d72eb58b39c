package de.braretix.onx.security.trusteddevice.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remembers devices on which persons logged in successfully, with a signed cookie per person.
 */
public interface TrustedDeviceCookieService {

    /**
     * Marks the device of the request as trusted for the person.
     */
    void addTrustedDeviceCookieForPerson(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
            @Nonnull PersonId personId);

    /**
     * @return the persons for whom the device of the request is trusted (cookies with a valid signature)
     */
    @Nonnull
    ImmutableSet<PersonId> getTrustedPersons(@Nonnull HttpServletRequest request);
}
