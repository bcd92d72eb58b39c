package de.braretix.onx.server.business;

import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;

/**
 * Identifies a version update process and the revision of its processor.
 */
public interface JucoVersionUpdateProcessInfo {

    @Nonnull
    JucoVersionUpdateProcess getProcessType();

    /**
     * @return the revision of the processor; a process runs again when it is raised
     */
    default int getProcessorVersion() {
        // Compared with the revision recorded for the last run; raising it makes a process run
        // again.
        return 1;
    }

    /**
     * @return the process type and processor revision, e.g. {@code SYNC_PEOPLE@9}
     */
    @Nonnull
    default String asVersionString() {
        return getProcessType().name() + "@" + getProcessorVersion();
    }
}
