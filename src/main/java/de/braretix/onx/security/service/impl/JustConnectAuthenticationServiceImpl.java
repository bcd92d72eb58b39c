/*
 * Checks a login name and password against the stored person and builds the Spring Security user
 * for a login name. authenticate trims the name, finds the person by email, compares the password
 * with the stored hash through the PasswordEncoder, then refuses inactive, blocked, deleted or
 * locked accounts, each with its own LoginException. loadUserByUsername turns the same person into
 * a JustConnectUser and, when the AccountLockService reports a lock, returns a copy marked as
 * locked.
 */
package de.braretix.onx.security.service.impl;

import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.JustConnectAuthenticationService;
import de.braretix.onx.security.trusteddevice.business.AccountLockService;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Looks persons up by their email address, the login name: for {@link JustConnectAuthenticationService}
 * and as the {@link UserDetailsService} of Spring Security (an account locked by the {@link AccountLockService}
 * is given as locked).
 */
@Service
@ParametersAreNonnullByDefault
public class JustConnectAuthenticationServiceImpl implements JustConnectAuthenticationService, UserDetailsService {

    @Autowired
    private PersonService _personService;

    @Autowired
    private PasswordEncoder _passwordEncoder;

    @Autowired
    private AccountLockService _accountLockService;

    @Override
    public DBPerson authenticate(@Nullable final String username, @Nullable final String password) throws LoginException {
        // A blank name or a null password is refused before any lookup; an empty password is not
        // refused here and goes on to the hash check.
        if (StringUtils.isBlank(username) || password == null) {
            throw new LoginException("No login name or password");
        }
        final DBPerson person = _personService.getPersonByEmail(username.trim());
        // An unknown name, a person without a password hash and a wrong password all give the same
        // message, so the answer does not tell which of them failed.
        if (person == null || person.getPasswordHash() == null || !_passwordEncoder.matches(password, person.getPasswordHash())) {
            throw new LoginException("Wrong login name or password");
        }
        // These account checks run only after the password matched.
        if (!person.isActive() || person.isBlocked() || person.isDeleted()) {
            throw new LoginException("The account may not log in");
        }
        if (_accountLockService.isAccountLocked(person.getId().asProfileId())) {
            throw new LoginException("The account is locked");
        }
        return person;
    }

    @Override
    public UserDetails loadUserByUsername(final String username) {
        // Unlike authenticate, the name is used here without trimming.
        final DBPerson person = _personService.getPersonByEmail(username);
        if (person == null) {
            throw new UsernameNotFoundException("No person with login name " + username);
        }
        final JustConnectUser user = SecurityUtils.getJustConnectUser(person);
        // Only a user not already marked locked gets the lock check; the copy keeps every other
        // field and sets only the non-locked flag to false.
        if (user.isAccountNonLocked() && _accountLockService.isAccountLocked(person.getId().asProfileId())) {
            // locked after too many failed logins (FailedLoginEventHandler): Spring Security refuses the login
            return new JustConnectUser(user.getProfileId(), user.getUsername(), user.getPassword(), user.isEnabled(), false,
                    user.isAccountNonExpired(), user.isCredentialsNonExpired(), user.getTenantId());
        }
        return user;
    }
}
