/*
 * Implements tenant operations over TenantDAO, with deletion routed through DeletionService and
 * tenant switching through SecurityUtils. Reads and upserts delegate straight to the DAO.
 * deleteTenant does not delete directly: it passes a transaction callback to the deletion service
 * and returns the AfterCommitCallback that the service produces. switchToTenant checks read
 * permission first, then logs into the tenant, and finally confirms that the security context
 * reports that tenant.
 */
package de.braretix.onx.tenant.business.impl;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

@Service
@ParametersAreNonnullByDefault
public class TenantServiceImpl implements TenantService {

    /**
     * PersonId -1 is passed as the person for every tenant deletion, since deleteTenant takes no
     * requesting person.
     */
    private static final PersonId DELETED_PERSON_ID = new PersonId(-1L);

    private final TenantDAO _tenantDAO;
    private final DeletionService _deletionService;

    @Autowired
    public TenantServiceImpl(TenantDAO tenantDAO, DeletionService deletionService)
    {
        _tenantDAO = tenantDAO;
        _deletionService = deletionService;
    }

    @Override
    public Optional<TenantId> getOnlyTenant()
    {
        List<TenantId> tenants = _tenantDAO.getAllTenants();
        // Zero tenants and two or more tenants both give empty; for example, [t1] yields t1, while
        // [t1, t2] yields empty.
        if (tenants.size() != 1) {
            return Optional.empty();
        }
        return Optional.of(tenants.iterator().next());
    }

    @Nonnull
    @Override
    public List<TenantId> getAllTenants()
    {
        return _tenantDAO.getAllTenants();
    }

    @Override
    public Optional<Tenant> getTenantById(TenantId tenantId)
    {
        return _tenantDAO.get(tenantId);
    }

    @Override
    public AfterCommitCallback<Object> deleteTenant(final TenantId tenantId)
    {
        // The tenant id, the fixed person id and the callback go to the deletion service, and its
        // AfterCommitCallback is handed back unchanged.
        return _deletionService.deleteInTransactionWithDeleteActionAndReturnCallback(tenantId, DELETED_PERSON_ID,
                new TransactionCallbackWithDeleteAction<Object>() {
                    @Override
                    public Object doInTransactionWithDeleteAction(
                            TransactionStatus status, DeleteAction deleteAction)
                    {
                        // The callback ignores the status and the DeleteAction; its only work is
                        // the DAO delete of the tenant row.
                        _tenantDAO.delete(tenantId);
                        // The callback returns its own instance as the Object result.
                        return this;
                    }
                });
    }

    @Override
    public void createOrUpdateTenant(
        TenantId tenantId, String name,
        String logoId, String deeplKey)
    {
        // A single upsert covers both create and update, and null logoId or deeplKey values are
        // passed on as given.
        _tenantDAO.upsert(tenantId, name, logoId, deeplKey);
    }

    /*
     * Switching changes the tenant stored in the security context,
     * i.e. the tenant id returned by SecurityUtils.getTenantId().
     */
    @Override
    public boolean switchToTenant(AuthorizationContext authContext, TenantId newTenantId)
    {
        /*
         * Verify that the authContext has the permissions to switch to the
         * new tenant
         */
        authContext.check(newTenantId, StaticPermissionAction.READ);

        /*
         * Log in to the given tenant.
         */
        SecurityUtils.loginToTenant(newTenantId);

        /*
         * Check if the logged in tenant of the SecurityContext equals
         * the given newTenantId.
         */
        Optional<TenantId> currentTenantId = SecurityUtils.getTenantId();
        // The result is false if, after login, the security context holds no tenant or holds a
        // different one; both presence and equality are required for true.
        return currentTenantId.isPresent() && newTenantId.equals(currentTenantId.get());
    }
}
