/*
 * Declares the GWT RPC service, served at the relative path in URL, that returns the host
 * properties bean and the server's current date.
 */
package com.ellebex.toro.util.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import java.util.Date;

@RemoteServiceRelativePath(HostPropertiesController.URL)
public interface HostPropertiesController extends RemoteService {
    public static final String URL = "/host";

    HostPropertiesBean getHostPropertiesBean();

    Date getServerDate();
}
