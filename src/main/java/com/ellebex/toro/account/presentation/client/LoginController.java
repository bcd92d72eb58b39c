/*
 * Declares the client-server RPC contract for session handling: logging out, changing the
 * language, fetching login info for the current session, and marking a person as logged out of all
 * mobile devices. The URL constant repeats the path given in the annotation.
 */
package com.ellebex.toro.account.presentation.client;

import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

@RemoteServiceRelativePath("/login")
public interface LoginController extends RemoteService {

    /**
     * The client uses this to set the service URL on its RPC proxy.
     */
    String URL = "/login";

    void logout() throws ServiceException;

    void setLanguage(String locale) throws ServiceException;

    LoginInfoBean checkForSession() throws ServiceException;

    void loggedOutFromAllMobileDevices(@Nonnull PersonId personId) throws ServiceException;

}
