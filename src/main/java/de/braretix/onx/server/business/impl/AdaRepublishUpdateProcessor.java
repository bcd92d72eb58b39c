/*
 * Update step that has the admin internal connector republish all tenants. It runs once on the
 * primary node, for upgrades reaching "13.2.0", and only while the connector reports a matching
 * version and is available. Processor version 6 decides whether an earlier recorded run still
 * counts.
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
public class AdaRepublishUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private final AdminInternalConnector _adminInternalConnector;

	public AdaRepublishUpdateProcessor(AdminInternalConnector adminInternalConnector) {
		_adminInternalConnector = adminInternalConnector;
	}

	@Override
	@Nonnull
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.ADA_REPUBLISH;
	}

	@Override
	@Nonnull
	public UpdateBehaviour getUpdateBehaviour() {
		// The running version must compare at or above "13.2.0" for this step to apply.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.2.0");
	}

	@Override
	public void process() {
		_adminInternalConnector.republishAllTenants();
	}

	@Override
	public boolean preconditionsMet() {
		// The version match is checked first; availability is queried only when the versions
		// agree.
		return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable() ;
	}

	@Override
	public int getProcessorVersion() {
		// A run recorded with a processor version below 6 does not count, so the step runs again.
		return 6;
	}
}
