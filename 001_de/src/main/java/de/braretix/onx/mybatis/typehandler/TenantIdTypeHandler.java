package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.container.shared.model.TenantId;

/**
 * Maps {@link TenantId} to a UUID column.
 */
public class TenantIdTypeHandler extends AbstractUuidIdTypeHandler<TenantId> {

    public TenantIdTypeHandler() {
        super(TenantId::new, TenantId::getId);
    }
}
