/*
 * Holds the client's host properties. loadHostPropertyBean fetches the bean through the RPC proxy
 * and stores it in the single INSTANCE, and the static getters then read it from there.
 * getClientEntityConfig substitutes FallbackClientEntityConfig.INSTANCE for a type that has no
 * config. The bean field stays null until the first successful response.
 */
package com.ellebex.toro.util.client;

import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;

import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public final class HostPropertiesMediator {
    public static final HostPropertiesMediator INSTANCE = new HostPropertiesMediator();

    private final HostPropertiesControllerAsync _hostPropertiesProxy = GWT
            .create(HostPropertiesController.class);

    private HostPropertiesBean _hostPropertiesBean = null;

    private HostPropertiesMediator() {
        UrlUtil.setRemoteServiceUrl(_hostPropertiesProxy, HostPropertiesController.URL);
    }

    /**
     * Precondition: the bean must already be loaded, because until then getHostPropertiesBean
     * returns null and the chained call throws a NullPointerException. Once the bean is loaded, a
     * missing config yields the fallback, so the result is non-null.
     */
    @Nonnull
    public static ClientEntityConfig getClientEntityConfig(@Nonnull final EntityType type) {
        ClientEntityConfig result = getHostPropertiesBean()
                .getClientEntityConfig(type);

        return result != null ? result : FallbackClientEntityConfig.INSTANCE;
    }

    /**
     * Returns host specific properties. Will be null as long as bean hasn't been loaded via loadHostPropertyBean.
     */
    public static HostPropertiesBean getHostPropertiesBean() {
        return INSTANCE._hostPropertiesBean;
    }

    /**
     * Loads all host properties.
     * 
     * @param callback
     *            the call back
     */
    public void loadHostPropertyBean(final Callback callback) {
        _hostPropertiesProxy.getHostPropertiesBean(new AsyncCallback<HostPropertiesBean>() {
            // The counter lives in this callback object, which is passed again on each retry, so
            // it counts across attempts.
            private int _try = 0;

            @Override
            public void onSuccess(final HostPropertiesBean result) {
                _hostPropertiesBean = result;
                callback.call();
            }

            @Override
            public void onFailure(final Throwable cause) {
                // Only HTTP 500 is retried: _try goes 0, 1, 2 with a retry each time, and at 3 a
                // further 500 is logged, so at most four requests go out. Other failures are
                // logged at once, and callback is not called on any failure.
                if (cause instanceof StatusCodeException && ((StatusCodeException) cause).getStatusCode() == 500
                        && _try < 3) {
                    _try++;
                    _hostPropertiesProxy.getHostPropertiesBean(this);
                } else {
                    LoggingUtil.error(this, "error when loading host properties", cause);
                }
            }
        });
    }
}
