/*
 * Update step that has the admin internal connector republish all app configurations. It runs once
 * on the primary node, for upgrades whose running version reaches "24.3.0". Its processor version
 * of 2 makes a run that was recorded with a lower number count as outdated.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AdaRepublishAppConfigsUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private final AdminInternalConnector _adminInternalConnector;

	public AdaRepublishAppConfigsUpdateProcessor(AdminInternalConnector adminInternalConnector) {
		_adminInternalConnector = adminInternalConnector;
	}

	@Override
	@Nonnull
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.ADA_REPUBLISH_APPS;
	}

	@Override
	public int getProcessorVersion() {
		// Compared with the processor version stored for the last run on any host; raising this
		// value makes the step eligible to run again.
		return 2;
	}

	@Override
	@Nonnull
	public UpdateBehaviour getUpdateBehaviour() {
		// The running version must compare at or above "24.3.0" for this step to apply.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.3.0");
	}

	@Override
	public void process() {
		_adminInternalConnector.republishAllAppConfigs();
	}

	@Override
	public boolean preconditionsMet() {
		// The version match is checked first; because of short-circuiting, availability is queried
		// only when the versions agree.
		return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable();
	}
}
