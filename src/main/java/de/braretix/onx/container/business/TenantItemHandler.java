package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;

/**
 * The {@link ItemHandler} of the tenants.
 */
public interface TenantItemHandler extends ItemHandler<TenantId, TenantItem> {
}
