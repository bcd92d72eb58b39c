/*
 * Mutable holder for the single password value of a set-new-password request; the value may be
 * null.
 */
package de.braretix.connect.api.account.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class SetNewPasswordModel {
    private String _password;

    @CheckForNull
    public String getPassword() {
        return _password;
    }

    public void setPassword(@Nullable String password) {
        _password = password;
    }
}
