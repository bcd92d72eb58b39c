/*
 * GWT RPC service with two setters. setRoleToViewMultiWiki alone declares ServiceException and
 * accepts a null role, an exception to the non-null parameter default.
 */
package de.braretix.onx.person.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@RemoteServiceRelativePath(PersonSettingsController.URL)
public interface PersonSettingsController extends RemoteService {
  static final String URL = "/personsettings"; //$NON-NLS-1$

  void setRoleToViewMultiWiki(@Nullable String roleToViewMultiWiki) throws ServiceException;

  void setPowerBarSetting(boolean powerBar);
}
