/*
 * Acts as the authorization context of one logged-in user and feeds the base check context with
 * that user's data. The base context gets the person from getPerson, no default roles, and one
 * profile role built from the user's numeric id as the permission subject. getContextForRoles
 * creates a role-only context that reuses this context's person-independent context and permission
 * connector but none of the user-specific state. The lazy loads and invalidate are synchronized on
 * this instance, so a reset cannot interleave with a load; invalidate also passes the reset on to
 * the shared person-independent context when that context supports it.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.ItemPathHelper;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The authorization context of a logged in user. The person and the user's search roles are
 * loaded on first use and kept until {@link #invalidate()}.
 */
@ParametersAreNonnullByDefault
public class DefaultAuthorizationContext extends AbstractAuthorizationCheckContext implements AuthorizationContext {

    /**
     * Never null: the constructor rejects a null id at once, because getPermissionSubjects and
     * both lazy loads use it.
     */
    private final PersonId _userId;
    private final TenantId _tenantId;
    private final String _locale;
    private final String _defaultLanguage;
    private final PersonService _personService;
    private final RolesSearchService _rolesSearchService;

    /**
     * A separate flag is needed because the loaded person may be null; with it, a null result is
     * remembered and the person service is not asked again until invalidate.
     */
    private boolean _personLoaded;
    private DBPerson _person;
    /**
     * Null means not loaded yet; invalidate sets it back to null to force a reload.
     */
    private ImmutableSet<String> _searchRoles;

    public DefaultAuthorizationContext(final PersonId userId, @Nullable final TenantId tenantId, @Nullable final String locale,
            final String defaultLanguage, final PersonService personService, final RolesSearchService rolesSearchService,
            final BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext,
            final PermissionRequestConnector permissionRequestConnector) {
        super(personIndependentAuthorizationContext, permissionRequestConnector);
        _userId = Objects.requireNonNull(userId);
        _tenantId = tenantId;
        _locale = locale;
        _defaultLanguage = defaultLanguage;
        _personService = personService;
        _rolesSearchService = rolesSearchService;
    }

    @Override
    protected synchronized DBPerson getPerson() {
        if (!_personLoaded) {
            _person = _personService.getPersonById(_userId);
            _personLoaded = true;
        }
        return _person;
    }

    /**
     * A user is judged by the person's own roles, never by default roles.
     */
    @Override
    protected ImmutableSet<? extends Role> getDefaultRoles() {
        return ItemPathHelper.NO_ROLES;
    }

    @Override
    protected ImmutableSet<de.braretix.permission.client.model.Role> getPermissionSubjects() {
        // The permission service judges the user by this one profile role, not by the roles of a
        // role-only context.
        return ImmutableSet.of(de.braretix.permission.client.model.Role.profileRole(_userId.getId()));
    }

    @Override
    public PersonId getUserId() {
        return _userId;
    }

    @Override
    public Optional<TenantId> getOptionalTenantId() {
        // A user without a tenant gives an empty Optional rather than null.
        return Optional.ofNullable(_tenantId);
    }

    /**
     * @return the user's language, or the platform's default language if the user has none
     */
    @Override
    public String getLocale() {
        return _locale != null ? _locale : _defaultLanguage;
    }

    @Override
    public AuthorizationCheckContext getContextForRoles(final ImmutableSet<? extends Role> roles) {
        // The new context has no person and is not authenticated; it shares the person-independent
        // context and connector with this one.
        return new AuthorizationCheckContextWithRole(roles, _personIndependentAuthorizationContext, _permissionRequestConnector);
    }

    @Override
    public synchronized ImmutableSet<String> getStaticUserRolesForSearchQuery() {
        if (_searchRoles == null) {
            _searchRoles = _rolesSearchService.getStaticUserRolesForSearchQuery(_userId);
        }
        return _searchRoles;
    }

    @Nonnull
    @Override
    public BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext() {
        return _personIndependentAuthorizationContext;
    }

    @Override
    public synchronized void invalidate() {
        // Clearing the flag and the person together makes the next getPerson call load the person
        // anew.
        _personLoaded = false;
        _person = null;
        _searchRoles = null;
        // Only a PersonIndependentAuthorizationContext can be invalidated; any other base context
        // is left as it is.
        if (_personIndependentAuthorizationContext instanceof PersonIndependentAuthorizationContext) {
            ((PersonIndependentAuthorizationContext) _personIndependentAuthorizationContext).invalidate();
        }
    }

    @Override
    public String toString() {
        // Uses getLocale, so the default language appears when the user has no locale.
        return "DefaultAuthorizationContext[" + _userId + ", " + _tenantId + ", " + getLocale() + "]";
    }
}
