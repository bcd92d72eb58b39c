/*
 * A Spring service that runs the UPDATE_VISIBILITIES step by having the visibility update service
 * update everything. It is the only processor in this package with no preconditionsMet override,
 * and its behaviour is not tied to a version string.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.visibility.business.VisibilityUpdateService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class UpdateVisibilitiesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final VisibilityUpdateService _visibilityUpdateService;

    @Autowired
    public UpdateVisibilitiesJucoServerVersionUpdateProcessor(VisibilityUpdateService visibilityUpdateService) {
        _visibilityUpdateService = visibilityUpdateService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.UPDATE_VISIBILITIES;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // No version or processor instance is passed here, unlike the onceOnPrimaryForVersion
        // processors.
        return UpdateBehaviour.alwaysOnPrimary();
    }

    @Override
    public void process() {
        // All visibility work is delegated; this class holds no state besides the service.
        _visibilityUpdateService.updateAll();
    }
}
