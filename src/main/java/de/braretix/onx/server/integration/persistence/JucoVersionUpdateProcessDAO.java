package de.braretix.onx.server.integration.persistence;

import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;

/**
 * Records the runs of the version update processes.
 */
public interface JucoVersionUpdateProcessDAO {

    /**
     * @return the latest run of the process on any host
     */
    @Nonnull
    Optional<DBJucoVersionUpdateProcess> getLastExecution(@Nonnull JucoVersionUpdateProcess processType);

    /**
     * @return the latest run of the process on the host
     */
    @Nonnull
    Optional<DBJucoVersionUpdateProcess> getLastExecutionOnHost(@Nonnull JucoVersionUpdateProcess processType,
            @Nonnull String host);

    /**
     * Records a run.
     */
    void insert(@Nonnull DBJucoVersionUpdateProcess process);
}
