/*
 * Spring service that stores personal settings for the session user only. Both methods take the
 * user id from the session's authorization context, never from the client, and pass the value on
 * to PersonSettingService.
 */
package de.braretix.onx.person.presentation.server;

import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.presentation.shared.PersonSettingsController;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonSettingsControllerImpl implements PersonSettingsController {

    @Autowired
    private PersonSettingService _personSettingService;

    @Autowired
    private SessionAuthorizationContextProvider _authProvider;


    @Override
    public void setRoleToViewMultiWiki(@Nullable final String role) {
        // role may be null, and null is forwarded unchanged to the service.
        final PersonId personId = _authProvider.getAuthorizationContextForCurrentUser().getUserId();
        _personSettingService.setMultiWikiDefaultViewRole(personId, role);
    }

    @Override
    public void setPowerBarSetting(final boolean isUsing){
        final PersonId userId = _authProvider.getAuthorizationContextForCurrentUser().getUserId();
        // The argument order here is flag first, then id, the reverse of
        // setMultiWikiDefaultViewRole.
        _personSettingService.setPowerBarSetting(isUsing, userId);
    }
}
