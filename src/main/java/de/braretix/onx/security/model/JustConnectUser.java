package de.braretix.onx.security.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A person as Spring Security knows it: the profile id, the login name (email), the password hash,
 * the account state and the tenant the person is logged in to. Every logged in person has the
 * authority ROLE_USER.
 */
public class JustConnectUser implements UserDetails, CredentialsContainer {

    /**
     * Kept fixed so serialized users stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The authority of every logged in person.
     */
    public static final String ROLE_USER = "ROLE_USER";

    private final String _profileId;
    private final String _username;
    /**
     * This field is not final because setPassword and eraseCredentials replace it with null.
     */
    private String _password;
    private final boolean _enabled;
    private final boolean _accountNonLocked;
    private final boolean _accountNonExpired;
    private final boolean _credentialsNonExpired;
    /**
     * This field is not final so the tenant of a logged-in user can be changed in place with
     * setTenantId.
     */
    private String _tenantId;

    @JsonCreator
    public JustConnectUser(
            @JsonProperty("profileId") @Nonnull final String profileId,
            @JsonProperty("username") @Nullable final String username,
            @JsonProperty("password") @Nullable final String password,
            @JsonProperty("enabled") final boolean enabled,
            @JsonProperty("accountNonLocked") final boolean accountNonLocked,
            @JsonProperty("accountNonExpired") final boolean accountNonExpired,
            @JsonProperty("credentialsNonExpired") final boolean credentialsNonExpired,
            @JsonProperty("tenantId") @Nullable final String tenantId) {
        _profileId = profileId;
        _username = username;
        _password = password;
        _enabled = enabled;
        _accountNonLocked = accountNonLocked;
        _accountNonExpired = accountNonExpired;
        _credentialsNonExpired = credentialsNonExpired;
        _tenantId = tenantId;
    }

    /**
     * @return the string form of the profile id (e.g. "PROFILE,12")
     */
    @Nonnull
    public String getProfileId() {
        return _profileId;
    }

    /**
     * @return the string form of the tenant the person is logged in to; null if none
     */
    @CheckForNull
    public String getTenantId() {
        return _tenantId;
    }

    public void setTenantId(@Nullable final String tenantId) {
        _tenantId = tenantId;
    }

    /**
     * The authorities are not serialized because they never vary. Every user gets ROLE_USER on
     * reading.
     */
    @Override
    @JsonIgnore
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // A new list is built on each call, always holding the one authority ROLE_USER.
        return ImmutableList.of(new SimpleGrantedAuthority(ROLE_USER));
    }

    @Override
    public String getPassword() {
        return _password;
    }

    /**
     * Sets the password hash; null removes it, e.g. before the user is sent to a client.
     */
    public void setPassword(@Nullable final String password) {
        _password = password;
    }

    /**
     * Removes the password hash once the person is authenticated (Spring Security's ProviderManager calls it), so
     * that the logged-in user never carries it.
     */
    @Override
    public void eraseCredentials() {
        _password = null;
    }

    @Override
    public String getUsername() {
        return _username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return _accountNonExpired;
    }

    @Override
    public boolean isAccountNonLocked() {
        return _accountNonLocked;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return _credentialsNonExpired;
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public String toString() {
        // The password and the expiry flags are left out, so a logged user never shows the hash.
        return MoreObjects.toStringHelper(this).add("profileId", _profileId).add("username", _username).add("enabled", _enabled)
                .add("accountNonLocked", _accountNonLocked).add("tenantId", _tenantId).toString();
    }
}
