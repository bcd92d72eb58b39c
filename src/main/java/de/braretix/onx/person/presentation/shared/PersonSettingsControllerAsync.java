/*
 * Callback-based client counterpart of PersonSettingsController. Both methods complete with a Void
 * result, and failures reach the callback instead of being thrown.
 */
package de.braretix.onx.person.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonSettingsControllerAsync {

  void setRoleToViewMultiWiki(@Nullable String roleToViewMultiWiki, AsyncCallback<Void> callback);

  void setPowerBarSetting(boolean powerBar, AsyncCallback<Void> callback);

}
