package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.ada.model.AdaAppId;

/**
 * Maps {@link AdaAppId} to a UUID column.
 */
public class AdaAppIdTypeHandler extends AbstractUuidIdTypeHandler<AdaAppId> {

    public AdaAppIdTypeHandler() {
        super(AdaAppId::new, AdaAppId::getId);
    }
}
