package de.braretix.onx.server.business;

import javax.annotation.Nonnull;

/**
 * A step that updates data when the server is started with a new version. The
 * {@link JucoServerVersionService} runs every processor bean whose {@link UpdateBehaviour} applies, once
 * its preconditions are met.
 */
public interface JucoServerVersionUpdateProcessor extends JucoVersionUpdateProcessInfo {

    /**
     * @return when the process is to run
     */
    @Nonnull
    UpdateBehaviour getUpdateBehaviour();

    /**
     * Does the update.
     */
    void process();

    /**
     * @return whether the process can run now (e.g. the services it talks to are up); if not it is tried
     *         again later
     */
    default boolean preconditionsMet() {
        // By default a processor runs in the first round; an override returning false is asked
        // again in each retry round.
        return true;
    }
}
