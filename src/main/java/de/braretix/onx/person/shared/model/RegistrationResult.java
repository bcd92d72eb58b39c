package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * The person created by a registration and the state its account is in.
 */
public class RegistrationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The state of a newly registered account.
     */
    public enum AccountStatus {
        /** the account is active and may log in */
        READY_FOR_LOGIN,
        /** the account waits for the activation link sent by mail */
        ACCOUNT_INACTIVE,
        /** the account is active but blocked until an administrator releases it */
        ACCOUNT_BLOCKED
    }

    private PersonId _personId;
    private AccountStatus _accountStatus;

    protected RegistrationResult() {
        // for serialization
    }

    /**
     * Both values come from this constructor together, so a result for an inactive or blocked
     * account carries the person id as well.
     */
    public RegistrationResult(final PersonId personId, final AccountStatus accountStatus) {
        _personId = personId;
        _accountStatus = accountStatus;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public AccountStatus getAccountStatus() {
        return _accountStatus;
    }
}
