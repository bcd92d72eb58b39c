/*
 * Builds authorization contexts from injected services. Each public entry point creates a new
 * person-independent context from the item, roles, rights, config-file and person-role services.
 * It then wraps that context with either per-user data in a DefaultAuthorizationContext or a role
 * set in an AuthorizationCheckContextWithRole. A null tenant is the cross-tenant case: the
 * tenant-less context must pass the ADMIN_MANAGE_TENANTS check, and when getOnlyTenant yields a
 * tenant the context is rebuilt for it. No field holds a built context, so every call returns new
 * objects.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service( "authorizationContextProvider" )
public class AuthorizationContextProviderImpl implements AuthorizationContextProvider
{

    @Autowired
    private PersonService _personService;

    @Autowired
    private PersonRoleService _personRoleService;

    @Autowired
    private RolesSearchService _rolesSearchService;

    @Autowired
    private ItemService _itemService;

    @Autowired
    private RolesService _rolesService;

    @Autowired
    private RightsService _rightsService;

    @Autowired
    private ConfigFileService _configFileService;

    @Autowired
    private Settings _settings;

    @Autowired
    private PermissionRequestConnector _permissionRequestConnector;

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private ConfigService _configService;

    @Override
    public AuthorizationContext getAuthorizationContextForUser( final PersonId personId )
    {
        // The tenant comes from the stored person rather than from the caller. The locale is
        // passed as null, while the settings' default language still reaches the context.
        final TenantId tenant = _personService.getPersonByIdNotNull( personId ).getTenantId();
        return getAuthorizationContext( personId, tenant, null );
    }

    @Override
    public AuthorizationContext getAuthorizationContext( final PersonId userId, @Nullable final TenantId tenantId,
            @Nullable final String locale )
    {

        // The context is built before the tenant test because the tenant-less branch needs it to
        // run the permission check.
        final AuthorizationContext authorizationContext =
                getAuthorizationContext( userId, tenantId, locale, getPersonIndependentAuthorizationContext() );

        if ( tenantId == null )
        {
            // This check runs on the context whose tenant is still null, before any default tenant
            // is substituted.
            authorizationContext.check( StaticAction.ADMIN_MANAGE_TENANTS );

            final Optional<TenantId> defaultTenant = _tenantService.getOnlyTenant();
            if ( defaultTenant.isPresent() )
            {
                // The recursive call has a non-null tenant, so it skips this branch and ends after
                // one level. For example, with a null tenant and a sole tenant T, the check runs
                // first and then a context for (user, T, locale) is returned.
                return getAuthorizationContext( userId, defaultTenant.get(), locale );
            }
        }
        // A caller with a tenant gets this context directly, as does a tenant-less caller when
        // getOnlyTenant is empty.
        return authorizationContext;
    }

    /**
     * Shared constructor step for user contexts; the caller supplies the person-independent part,
     * and the settings' default language is read on each call.
     */
    private AuthorizationContext getAuthorizationContext( final PersonId userId, @Nullable final TenantId tenantId, // NOSONAR
            @Nullable final String locale,
            final BasePersonIndependentAuthorizationContext personIndependentAuthorizationContext )
    {


        return new DefaultAuthorizationContext(
                userId,
                tenantId,
                locale,
                _settings.defaultLanguage(),
                _personService,
                _rolesSearchService,
                personIndependentAuthorizationContext,
                _permissionRequestConnector );
    }

    @Override
    public PersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext()
    {
        // A new instance on every call, so callers never share one.
        return new PersonIndependentAuthorizationContextImpl(
                _itemService,
                _rolesService,
                _rightsService,
                _configFileService, _personRoleService );
    }

    @Override
    public AuthorizationCheckContextWithRole getAuthorizationContextForNotLoggedInUser()
    {
        // A user who is not logged in is modelled as holding no roles at all.
        return getAuthorizationCheckContextForRoles( ImmutableSet.of() );
    }

    @Override
    public AuthorizationCheckContextWithRole getAuthorizationCheckContextForRoles( final ImmutableSet<? extends Role> roles )
    {
        // Pairs the given roles with a fresh person-independent context and the injected
        // permission connector.
        return new AuthorizationCheckContextWithRole( roles, getPersonIndependentAuthorizationContext(),
               _permissionRequestConnector );
    }
}
