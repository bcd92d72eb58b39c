/*
 * Asynchronous counterpart of HostPropertiesController: each method mirrors a service method and
 * delivers its result through a trailing AsyncCallback.
 */
package com.ellebex.toro.util.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import java.util.Date;

import javax.annotation.Nonnull;

public interface HostPropertiesControllerAsync {
    public void getHostPropertiesBean(@Nonnull final AsyncCallback<HostPropertiesBean> callback);

    void getServerDate(AsyncCallback<Date> callback);
}
