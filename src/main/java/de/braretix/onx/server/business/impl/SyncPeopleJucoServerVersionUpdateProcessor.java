/*
 * A Spring service that runs the SYNC_PEOPLE version update step by calling the super admin
 * service's people sync. The step is gated on both the people and the news connectors reporting
 * the same version as this server, so both services must be up to date first. The behaviour is
 * built with onceOnPrimaryForVersion for "12.7", and processor version 9 is reported alongside it.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SyncPeopleJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final SuperAdminService _superAdminService;
    private final PeopleInternalApiConnector _peopleInternalApiConnector;
    private final NewsInternalApiConnector _newsInternalApiConnector;

    @Autowired
    public SyncPeopleJucoServerVersionUpdateProcessor(SuperAdminService superAdminService,
        PeopleInternalApiConnector peopleInternalApiConnector,
        NewsInternalApiConnector newsInternalApiConnector) {
        _superAdminService = superAdminService;
        _peopleInternalApiConnector = peopleInternalApiConnector;
        _newsInternalApiConnector = newsInternalApiConnector;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.SYNC_PEOPLE;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "12.7");
    }

    @Override
    public int getProcessorVersion() {
        // The revision number of this processor as reported to the update framework. The profile
        // processor reports 3 for its own step.
        return 9;
    }

    @Override
    public void process() {
        _superAdminService.syncJustPeople();
    }

    @Override
    public boolean preconditionsMet() {
        // The && short-circuits, so the news connector is asked only after the people connector
        // already reports a matching version.
        return _peopleInternalApiConnector.hasSameJucoVersion()
            && _newsInternalApiConnector.hasSameJucoVersion();
    }
}
