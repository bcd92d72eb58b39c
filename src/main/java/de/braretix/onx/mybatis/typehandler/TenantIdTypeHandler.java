/*
 * Maps TenantId through the shared UUID handler; its only job is to wrap each UUID read from the
 * database into a TenantId.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.UUID;

import org.apache.ibatis.type.MappedTypes;

/**
 * Maps {@link TenantId} (a uuid column).
 */
@MappedTypes(TenantId.class)
public class TenantIdTypeHandler extends AbstractUUIDBasedIdTypeHandler<TenantId> {

    @Override
    protected TenantId createId(final UUID uuid) {
        return new TenantId(uuid);
    }
}
