package de.braretix.onx.server.business;

import javax.annotation.Nonnull;

/**
 * Knows the version of the server and runs the {@link JucoServerVersionUpdateProcessor}s for it.
 */
public interface JucoServerVersionService {

    /**
     * @return the version of the server (setting justconnect.version), e.g. {@code 12.7.0-93}
     */
    @Nonnull
    String getCurrentVersion();

    /**
     * Starts the update processes that apply to the current version on this node; they run in the
     * background.
     */
    void checkJucoVersionUpdate();

    /**
     * @return whether every update process that applies has run successfully
     */
    boolean getAllUpdateProcessesFinished();
}
