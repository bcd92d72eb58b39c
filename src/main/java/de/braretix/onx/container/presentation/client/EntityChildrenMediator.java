/*
 * Lazily creates one shared async proxy for the entity-children remote service and reuses it for
 * every later getInstance call.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.container.presentation.shared.EntityChildrenRemoteService;
import de.braretix.onx.container.presentation.shared.EntityChildrenRemoteServiceAsync;

public final class EntityChildrenMediator {
    private static EntityChildrenRemoteServiceAsync _instance;

    private EntityChildrenMediator() {
    }

    public static EntityChildrenRemoteServiceAsync getInstance() {
        if (_instance == null) {
            _instance = GWT.create(EntityChildrenRemoteService.class);
            // The endpoint is set only when the proxy is created, so every caller of getInstance
            // talks to /searchCommon.
            UrlUtil.setRemoteServiceUrl(_instance, "/searchCommon");
        }

        return _instance;
    }
}
