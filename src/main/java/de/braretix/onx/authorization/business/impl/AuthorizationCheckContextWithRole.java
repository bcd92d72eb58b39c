package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PermissionRole;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The check context of somebody who is not logged in but holds a set of roles; with no roles it is
 * the context of an anonymous visitor.
 */
@ParametersAreNonnullByDefault
public class AuthorizationCheckContextWithRole extends AbstractAuthorizationCheckContext {

    private final ImmutableSet<? extends Role> _roles;

    public AuthorizationCheckContextWithRole(final ImmutableSet<? extends Role> roles,
            final BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext,
            final PermissionRequestConnector permissionRequestConnector) {
        super(personIndependentAuthorizationContext, permissionRequestConnector);
        // The roles are kept as given. An empty set stands for an anonymous visitor.
        _roles = roles;
    }

    public ImmutableSet<? extends Role> getRoles() {
        return _roles;
    }

    @Override
    protected DBPerson getPerson() {
        // There is never a person, so every check goes by the roles.
        return null;
    }

    @Override
    protected ImmutableSet<? extends Role> getDefaultRoles() {
        return _roles;
    }

    /**
     * Without roles the permission service is asked for a visitor who is not logged in; roles it
     * knows are passed in their permission form, all others as static roles of their name.
     */
    @Override
    protected ImmutableSet<de.braretix.permission.client.model.Role> getPermissionSubjects() {
        if (_roles.isEmpty()) {
            // This gives the request a subject even without roles. Otherwise it would hold no
            // pair.
            return ImmutableSet.of(de.braretix.permission.client.model.Role.notLoggedIn());
        }
        final ImmutableSet.Builder<de.braretix.permission.client.model.Role> result = ImmutableSet.builder();
        for (final Role role : _roles) {
            // Profile, tenant, person and permission roles use their own form. Any other role is
            // sent as a static role of its name.
            result.add(role instanceof PermissionRole ? ((PermissionRole) role).asPermissionRole()
                    : de.braretix.permission.client.model.Role.create(role.getName()));
        }
        return result.build();
    }

    @Override
    public boolean isAuthenticatedUser() {
        // This is always false, so asAuthorizationContext() always throws.
        return false;
    }

    @Override
    public AuthorizationContext asAuthorizationContext() {
        throw new NotLoggedInException("Not logged in");
    }

    @Override
    public String toString() {
        return "AuthorizationCheckContextWithRole" + _roles;
    }
}
