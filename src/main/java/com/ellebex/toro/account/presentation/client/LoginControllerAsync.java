/*
 * Asynchronous client side of the login RPC service. Each method matches a synchronous one,
 * returns nothing, and delivers its result or failure to the callback.
 */
package com.ellebex.toro.account.presentation.client;

import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public interface LoginControllerAsync {

    void logout(AsyncCallback<Void> callback);

    void setLanguage(String locale, AsyncCallback<Void> callback);

    void checkForSession(AsyncCallback<LoginInfoBean> asyncCallback);

    void loggedOutFromAllMobileDevices(@Nonnull PersonId personId, @Nonnull AsyncCallback<Void> callback);
}
