/*
 * Declares four account changes, split by whose account is changed. Own changes take the current
 * password or old password and a context that carries a user id; changes for another person take
 * that person's id and a plain authorization context. Each change can fail with a
 * ValidatableException.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;

/**
 * Changes of the account settings of persons: email address and password.
 */
public interface AccountSettingsService {

    /**
     * The other-user variant below takes no password, only the target person and the context.
     */
    void updateOwnEmailAddress(String newEmail, String password, AuthorizationCheckContextWithUserId authCtx) throws ValidatableException;

    void updateEmailAddressForDifferentUser(PersonId affectedPerson, String newEmail, AuthorizationCheckContext authCtx) throws ValidatableException;

    void updateOwnPassword(String newPassword, String oldPassword, AuthorizationCheckContextWithUserId authCtx) throws ValidatableException;

    void updatePasswordForDifferentUser(PersonId affectedPerson, String newPassword, AuthorizationCheckContext authCtx) throws ValidatableException;
}
