package de.braretix.onx.person.business;

import de.braretix.onx.person.business.model.SetNewPasswordResult;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Lets persons who forgot their password set a new one with a code sent by mail.
 */
public interface NewPasswordService {

    /**
     * Sends a mail with a reset link to the person with this address. Nothing happens (and nothing
     * tells the caller) if there is no such person or password reset is disabled.
     */
    void requestNewPassword(@Nullable String email);

    /**
     * Sets the password of the person of the code.
     */
    @Nonnull
    SetNewPasswordResult setNewPassword(@Nullable String code, @Nullable String password);
}
