/*
 * A Spring service that runs the SYNC_PROFILES version update step by calling the super admin
 * service's profile sync. It waits until the people connector reports the same version as this
 * server, and it does not check the news connector. The behaviour is built with
 * onceOnPrimaryForVersion for "24.3", with processor version 3.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SyncProfilesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final SuperAdminService _superAdminService;
    private final PeopleInternalApiConnector _peopleInternalApiConnector;

    @Autowired
    public SyncProfilesJucoServerVersionUpdateProcessor(SuperAdminService superAdminService,
            PeopleInternalApiConnector peopleInternalApiConnector) {
        _superAdminService = superAdminService;
        _peopleInternalApiConnector = peopleInternalApiConnector;
    }

    @Nonnull
    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.SYNC_PROFILES;
    }

    @Nonnull
    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.3");
    }

    @Override
    public int getProcessorVersion() {
        // The revision number of this processor as reported to the update framework, independent
        // of the "24.3" version string.
        return 3;
    }

    @Override
    public void process() {
        _superAdminService.syncProfiles();
    }

    @Override
    public boolean preconditionsMet() {
        // This gate checks the people service only, unlike SYNC_PEOPLE, which also requires the
        // news connector to match.
        return _peopleInternalApiConnector.hasSameJucoVersion();
    }
}
