/*
 * Runs the subclass's synchronize hook with the current configuration file once the Spring
 * application is ready and again on each configuration change event delivered to it; runtime
 * failures are logged with the given description instead of propagating.
 */
package de.braretix.onx.common.business.configfile;

import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

/**
 * Keeps data of the database equal to the configuration file: at start and whenever the configuration file is
 * reloaded.
 */
public abstract class AbstractConfigFileSynchronizer implements ServerEventHandler {

    /**
     * getClass() names the logger after the concrete subclass.
     */
    private final Logger _log = LoggerFactory.getLogger(getClass());

    private final ConfigFileService _configFileService;
    private final String _what;

    /**
     * @param what the data kept equal, for the log
     */
    protected AbstractConfigFileSynchronizer(@Nonnull final ConfigFileService configFileService, @Nonnull final String what) {
        _configFileService = configFileService;
        _what = what;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void onStart() {
        synchronize();
    }

    @Subscribe
    public void onConfigChange(@Nonnull final ConfigFileChangeEvent event) {
        // The event's content is unused; the file is fetched anew from the service so the latest
        // version is synchronized.
        synchronize();
    }

    private void synchronize() {
        // Only RuntimeException is caught and swallowed, so a failed sync neither aborts startup
        // nor stops event delivery; the next reload runs it again.
        try {
            synchronize(_configFileService.getConfigFile());
        } catch (final RuntimeException e) {
            _log.error("The " + _what + " of the configuration file could not be stored", e);
        }
    }

    protected abstract void synchronize(@Nonnull ConfFile configFile);
}
