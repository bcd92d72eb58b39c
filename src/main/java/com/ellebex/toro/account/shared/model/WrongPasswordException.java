package com.ellebex.toro.account.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Thrown when the password given to confirm an action (e.g. deleting the account, changing the
 * email address) is wrong.
 */
public class WrongPasswordException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is fixed and does not say which action was being confirmed.
     */
    public WrongPasswordException() {
        super("Wrong password");
    }
}
