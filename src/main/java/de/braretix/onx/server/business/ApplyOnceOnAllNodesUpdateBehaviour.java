/*
 * Decides per node whether an update process must run for the version being started. It asks the
 * information provider for the last run of the process on this host only, so each node of a
 * cluster runs it once, and again whenever the processor revision is raised. Both conditions must
 * hold: no record or an older revision, and a current version at least the minimum.
 */
package de.braretix.onx.server.business;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.ComparableVersion;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a process on every node on which no run is recorded, or the recorded processor version is lower
 * than the current one, when the current version is at least the minimum version.
 */
@ParametersAreNonnullByDefault
public final class ApplyOnceOnAllNodesUpdateBehaviour implements UpdateBehaviour {
    private static final Logger LOG = LoggerFactory.getLogger(ApplyOnceOnAllNodesUpdateBehaviour.class);

    private final String _minVersionToApplyFor;
    private final JucoVersionUpdateProcessInfo _process;

    ApplyOnceOnAllNodesUpdateBehaviour(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
        _process = process;
        _minVersionToApplyFor = minVersionToApplyFor;
    }

    @Override
    public boolean applyForNewVersion(final String currentVersion, final UpdateProcessInformationProvider infoProvider) {
        final Optional<DBJucoVersionUpdateProcess> lastExecution = infoProvider
                .getLastExecutionOnCurrentHost(_process.getProcessType());
        // Example: minimum "12.5.0", current "12.7.0-93" and no record on this host give true; a
        // record with revision 2 while the process still reports 2 gives false, as does any
        // current version below the minimum.
        final boolean applyForNewVersion = (!lastExecution.isPresent()
                || lastExecution.get().getProcessorVersion() < _process.getProcessorVersion())
                && new ComparableVersion(_minVersionToApplyFor).compareTo(new ComparableVersion(currentVersion)) <= 0;
        if (applyForNewVersion) {
            LOG.info("Update process {} was not executed yet on this host and will be applied for version {}.",
                    _process.asVersionString(), currentVersion);
        }
        return applyForNewVersion;
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || (obj instanceof ApplyOnceOnAllNodesUpdateBehaviour
                && Objects.equal(_minVersionToApplyFor, ((ApplyOnceOnAllNodesUpdateBehaviour) obj)._minVersionToApplyFor)
                && Objects.equal(_process, ((ApplyOnceOnAllNodesUpdateBehaviour) obj)._process));
    }

    @Override
    public int hashCode() {
        // The class name is mixed in so another behaviour type with equal fields gets a different
        // hash.
        return getClass().getName().hashCode() ^ Objects.hashCode(_minVersionToApplyFor, _process);
    }
}
