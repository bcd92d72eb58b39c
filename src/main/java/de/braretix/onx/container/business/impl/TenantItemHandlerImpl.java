/*
 * Maps tenant ids to items only for tenants the tenant service finds; unknown ids are absent from
 * the result instead of causing an error.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.business.TenantItemHandler;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.tenant.business.TenantService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TenantItemHandler}: the items of the existing tenants.
 */
@Service
public class TenantItemHandlerImpl implements TenantItemHandler {

    @Autowired
    @Lazy
    private TenantService _tenantService;

    @Override
    public ImmutableMap<TenantId, TenantItem> getByIds(final ImmutableSet<TenantId> ids) {
        final ImmutableMap.Builder<TenantId, TenantItem> result = ImmutableMap.builder();
        for (final TenantId id : ids) {
            // The looked-up tenant only proves the id exists; the item is built from the id alone.
            if (_tenantService.getTenantById(id).isPresent()) {
                result.put(id, new TenantItem(id));
            }
        }
        return result.build();
    }
}
