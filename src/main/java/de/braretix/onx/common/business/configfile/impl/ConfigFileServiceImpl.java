/*
 * Holds the parsed configuration file for the application. The constructor loads it once, so a
 * missing or invalid file makes creating the bean fail. reloadConfigFile parses the file again,
 * swaps the volatile reference and posts a change event. Readers calling getConfigFile keep the
 * old file until the swap, because a reload that throws leaves the field untouched.
 */
package de.braretix.onx.common.business.configfile.impl;

import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.parser.ConfFileReader;
import de.braretix.onx.common.business.events.JCEventBus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;

/**
 * Loads the configuration file from the location of the setting {@value #CONFIG_FILE_PROPERTY} when
 * the server starts and whenever an administrator reloads it.
 */
@Service("configFileService")
public class ConfigFileServiceImpl implements ConfigFileService {

    public static final String CONFIG_FILE_PROPERTY = "juco.config.file";

    private static final Logger LOG = LoggerFactory.getLogger(ConfigFileServiceImpl.class);

    private final ResourceLoader _resourceLoader;

    private final JCEventBus _eventBus;

    private final String _location;

    /**
     * volatile lets readers on other threads see a newly loaded file without locking.
     */
    private volatile ConfFile _confFile;

    @Autowired
    public ConfigFileServiceImpl(@Nonnull final ResourceLoader resourceLoader, @Nonnull final JCEventBus eventBus,
            @Value("${" + CONFIG_FILE_PROPERTY + ":classpath:config/juco-config.json}") @Nonnull final String location) {
        _resourceLoader = resourceLoader;
        _eventBus = eventBus;
        _location = location;
        // The file is loaded eagerly, so any LoadConfigFileException propagates out of the
        // constructor.
        _confFile = load();
    }

    @Nonnull
    @Override
    public ConfFile getConfigFile() {
        return _confFile;
    }

    @Override
    public void reloadConfigFile() {
        // Parsing happens before the swap, so a failing reload throws while the current file is
        // still in place and posts no event.
        final ConfFile confFile = load();
        synchronized (this) {
            _confFile = confFile;
        }
        LOG.info("configuration file {} reloaded", _location);
        // The event is posted after the swap, so listeners that call getConfigFile see the new
        // file.
        _eventBus.post(ConfigFileChangeEvent.INSTANCE);
    }

    @Nonnull
    private ConfFile load() {
        final Resource resource = _resourceLoader.getResource(_location);
        if (!resource.exists()) {
            throw new LoadConfigFileException(null, "the configuration file " + _location + " does not exist (setting "
                    + CONFIG_FILE_PROPERTY + ")");
        }
        try (Reader reader = new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8)) {
            return ConfFileReader.read(_location, reader).checkAndAnalyze(true);
        } catch (final IOException e) {
            throw new LoadConfigFileException(null, "could not read the configuration file " + _location, e);
        } catch (final IllegalArgumentException e) {
            throw new LoadConfigFileException(null, "invalid configuration file " + _location + ": " + e.getMessage(), e);
        }
    }
}
