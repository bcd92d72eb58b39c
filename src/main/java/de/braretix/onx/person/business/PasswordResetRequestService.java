package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PasswordResetRequest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The open password reset requests: each code may be used once, until it expires.
 */
public interface PasswordResetRequestService {

    /**
     * Stores the request; earlier requests of the person are dropped.
     */
    void registerPasswordResetRequest(@Nonnull PasswordResetRequest request);

    /**
     * @return the request with the code, null if there is none
     */
    @CheckForNull
    PasswordResetRequest getPasswordResetRequest(@Nonnull String code);

    /**
     * Drops all requests of the person, e.g. once the password was set.
     */
    void removePasswordResetRequests(@Nonnull PersonId personId);
}
