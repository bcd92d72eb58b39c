/*
 * Decides whether a versioned update process should run on this node during an upgrade. The answer
 * is yes only when three things hold: the node is the primary, no host has a recorded run of this
 * process type (or the recorded processor version is lower than the process's current one), and
 * the minimum version is at or below the running version. The run history and cluster position
 * come from the provider passed to each call. The object itself holds only the process and the
 * version threshold, and those two values also define equality.
 */
package de.braretix.onx.server.business;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.ComparableVersion;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public final class ApplyOnceOnPrimaryUpdateBehaviour implements UpdateBehaviour {
    private static final Logger LOG = LoggerFactory.getLogger(ApplyOnceOnPrimaryUpdateBehaviour.class);

    /**
     * Lower version bound; the process is considered only when the running version compares at or
     * above this string.
     */
    private final String _minVersionToApplyFor;
    /**
     * Supplies the process type used to look up the history and the processor version that a
     * recorded run must reach.
     */
    private final JucoVersionUpdateProcessInfo _process;

    /**
     * Package-private; instances are created through UpdateBehaviour.onceOnPrimaryForVersion.
     */
    ApplyOnceOnPrimaryUpdateBehaviour(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
        this._process = process;
        this._minVersionToApplyFor = minVersionToApplyFor;
    }

    @Override
    public boolean applyForNewVersion(final String currentVersion,
                                      final UpdateProcessInformationProvider infoProvider) {
        // The history is read across all hosts, not just this one, so one run anywhere in the
        // cluster counts as done.
        final Optional<DBJucoVersionUpdateProcess> lastExecution = infoProvider
                .getLastExecutionOnAnyHost(this._process.getProcessType());

        // Example: with a stored processor version of 1 and a current version of 2, 1 < 2 makes
        // the process eligible again; with a stored version of 2 it is not.
        final boolean applyForNewVersion = infoProvider.getClusterPosition() == ClusterPosition.PRIMARY &&
                // note that even if the process was run once on another
                // node, we want to re-run it if our current processor
                // version number is bumped above the number stored in
                // the table.
                (!lastExecution.isPresent() || lastExecution.get().getProcessorVersion() < this._process
                        .getProcessorVersion()) &&
                // make sure we apply the process only if the start version,
                // indicated by _minVersionToApplyFor, is actually part of the
                // upgrade
                new ComparableVersion(this._minVersionToApplyFor).compareTo(new ComparableVersion(currentVersion)) <= 0;

        if (applyForNewVersion) {
            LOG.info("Update process {} was not executed yet on any host and will be applied " +
                    "for version {}.", this._process.asVersionString(), currentVersion);
        }
        return applyForNewVersion;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two behaviours are equal when they share the same threshold string and an equal process
        // object.
        return this == obj ||
                (obj != null && obj instanceof ApplyOnceOnPrimaryUpdateBehaviour && Objects
                        .equal(this._minVersionToApplyFor, ((ApplyOnceOnPrimaryUpdateBehaviour) obj)._minVersionToApplyFor) && Objects
                                .equal(this._process, ((ApplyOnceOnPrimaryUpdateBehaviour) obj)._process));
    }

    @Override
    public int hashCode() {
        // Mixes the class name into the field hash, so it stays consistent with equals.
        return this.getClass().getName().hashCode() ^ Objects.hashCode(this._minVersionToApplyFor, this._process);
    }
}
