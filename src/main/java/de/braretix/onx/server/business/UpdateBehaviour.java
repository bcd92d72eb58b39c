package de.braretix.onx.server.business;

import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The UpdateBehaviour defines when and how an UpdateProcessor's
 * action should be applied. Updates can be applied once on a
 * specific node, or once for the whole cluster, or on the primary
 * node on every startup.
 */
@ParametersAreNonnullByDefault
public interface UpdateBehaviour {

	/**
	 * Returns true when the update process should run on this node for the given current version.
	 */
	boolean applyForNewVersion(String currentVersion, UpdateProcessInformationProvider infoProvider);

	/**
	 * Provides information about the run status and history of a {@link JucoServerVersionUpdateProcessor}.
	 */
	@ParametersAreNonnullByDefault
	interface UpdateProcessInformationProvider {
		@Nonnull
		Optional<DBJucoVersionUpdateProcess> getLastExecutionOnAnyHost(JucoVersionUpdateProcess processType);

		@Nonnull
		Optional<DBJucoVersionUpdateProcess> getLastExecutionOnCurrentHost(JucoVersionUpdateProcess processType);

		@Nonnull ClusterPosition getClusterPosition();
	}

	/**
	 * Runs once on the primary node, again only when the processor version is raised, and only
	 * from the given minimum version on.
	 */
	@Nonnull
	static UpdateBehaviour onceOnPrimaryForVersion(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
		return new ApplyOnceOnPrimaryUpdateBehaviour(process, minVersionToApplyFor);
	}

	@Nonnull
	static UpdateBehaviour onceOnAllNodesForVersion(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
		return new ApplyOnceOnAllNodesUpdateBehaviour(process, minVersionToApplyFor);
	}

	/**
	 * Runs on the primary node on every call, regardless of execution history or version.
	 */
	UpdateBehaviour UPDATE_ALWAYS_ON_PRIMARY = new UpdateBehaviour() {

		@Override
		public boolean applyForNewVersion(final String currentVersion, final UpdateProcessInformationProvider historyProvider) {
			return historyProvider.getClusterPosition() == ClusterPosition.PRIMARY;
		}

		@Override
		public boolean equals(final Object other) {
			// All instances of this anonymous class compare equal, since only the class is
			// checked.
			return other != null && other.getClass().equals(getClass());
		}

		@Override
		public int hashCode() {
			return getClass().getName().hashCode();
		}
	};

	@Nonnull
	static UpdateBehaviour alwaysOnPrimary() {
		return UPDATE_ALWAYS_ON_PRIMARY;
	}
}
