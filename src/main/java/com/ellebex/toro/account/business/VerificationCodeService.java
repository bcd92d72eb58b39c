package com.ellebex.toro.account.business;

import de.braretix.onx.common.shared.model.PersonId;

/**
 * Verification codes sent to persons, e.g. to confirm a new email address.
 */
public interface VerificationCodeService {

    String generateUserActivationCodeForId(PersonId userId);

    /**
     * Counterpart of generateUserActivationCodeForId. It returns the person the code was generated
     * for.
     */
    PersonId verifyUserActivationCode(String activationCode);

    String generateTemporaryLoginCodeForId(PersonId personId);

    PersonId verifyTemporaryLoginCode(String loginCode);
}
