/*
 * Binds AdaAppId through the shared UUID handler; this class only wraps each UUID read from the
 * column into an AdaAppId.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.ada.model.AdaAppId;

import java.util.UUID;

import org.apache.ibatis.type.MappedTypes;

/**
 * Maps {@link AdaAppId} (a uuid column).
 */
@MappedTypes(AdaAppId.class)
public class AdaAppIdTypeHandler extends AbstractUUIDBasedIdTypeHandler<AdaAppId> {

    @Override
    protected AdaAppId createId(final UUID uuid) {
        return new AdaAppId(uuid);
    }
}
