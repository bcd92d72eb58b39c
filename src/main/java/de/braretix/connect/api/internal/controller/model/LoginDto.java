/*
 * Holds the username and password read from a JSON login body; both JSON properties are required,
 * so Jackson rejects a body that lacks either one before the constructor runs.
 */
package de.braretix.connect.api.internal.controller.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LoginDto
{
    private final String _username;
    private final String _password;

    @JsonCreator
    public LoginDto(@JsonProperty(value = "username", required = true) final String username,
            @JsonProperty(value = "password", required = true) final String password)
    {
        _username = username;
        _password = password;
    }

    @Nonnull
    public String getPassword()
    {
        return _password;
    }

    @Nonnull
    public String getUsername()
    {
        return _username;
    }

    /**
     * Only the username is printed, so the password never appears in this object's string form.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(getClass())
            .add("username", _username)
            .toString();
    }
}
