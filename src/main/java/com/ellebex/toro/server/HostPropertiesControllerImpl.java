/*
 * Returns the host properties that match the language of the current servlet request, and reports
 * the server's current time. The locale resolver derives a language from the request returned by
 * ServletUtils, and that language selects the host properties from the service. The two injected
 * collaborators are the only state.
 */
package com.ellebex.toro.server;

import com.ellebex.toro.util.client.HostPropertiesController;

import de.braretix.onx.common.business.HostPropertiesService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.presentation.server.JucoLocaleResolver;
import de.braretix.onx.common.shared.model.HostPropertiesBean;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

import org.gwtwidgets.server.spring.ServletUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class HostPropertiesControllerImpl implements ServerEventHandler, HostPropertiesController {
    private final JucoLocaleResolver _localeResolver;
    private final HostPropertiesService _service;

    @Autowired
    public HostPropertiesControllerImpl(final JucoLocaleResolver localeResolver,
            final HostPropertiesService service) {
        _localeResolver = localeResolver;
        _service = service;
    }

    @Override
    public HostPropertiesBean getHostPropertiesBean() {
        return _service.getHostPropertiesForLocale(
                _localeResolver.resolveLanguage(ServletUtils.getRequest()));
    }

    @Override
    public Date getServerDate() {
        // A new Date is created on each call, so the value is the server clock at the moment of
        // the call and not the client's clock.
        return new Date();
    }
}
