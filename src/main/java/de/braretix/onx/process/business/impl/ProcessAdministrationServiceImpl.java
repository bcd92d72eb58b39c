package de.braretix.onx.process.business.impl;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.process.business.ProcessAdministrationService;
import de.braretix.onx.process.business.model.ProcessConfigurationChangedEvent;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs the status adjustment of the entity configuration on demand (it also runs at start-up) and
 * tells the listeners, e.g. the translations of the status names, that the statuses changed.
 */
@Service
@ParametersAreNonnullByDefault
public class ProcessAdministrationServiceImpl implements ProcessAdministrationService {

    private final EntityConfigService _entityConfigService;
    private final JCEventBus _eventBus;

    @Autowired
    public ProcessAdministrationServiceImpl(final EntityConfigService entityConfigService, final JCEventBus eventBus) {
        _entityConfigService = entityConfigService;
        _eventBus = eventBus;
    }

    @Override
    public void adjustEntityStatus(final AuthorizationContext authorizationContext) {
        // Checked first, so a caller without the action changes no status and no event is posted.
        authorizationContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
        _entityConfigService.adjustEntityStatus();
        // Posted only after the adjustment has returned; if the adjustment throws, no event is
        // sent.
        _eventBus.post(new ProcessConfigurationChangedEvent());
    }
}
