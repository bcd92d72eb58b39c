/*
 * Update step that has the admin internal connector republish all identity-provider
 * configurations. It runs once on the primary node, for upgrades whose running version reaches
 * "13.8.0", and only while the connector reports a matching version and is available.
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
public class AdaRepublishIdpConfigsUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private final AdminInternalConnector _adminInternalConnector;

	public AdaRepublishIdpConfigsUpdateProcessor(AdminInternalConnector adminInternalConnector) {
		_adminInternalConnector = adminInternalConnector;
	}

	@Override
	@Nonnull
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.ADA_REPUBLISH_IDP_CONFIGS;
	}

	@Nonnull
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// The running version must compare at or above "13.8.0" for this step to apply.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.8.0");
	}

	@Override
	public void process() {
		_adminInternalConnector.republishAllIdpConfigs();
	}

	@Override
	public boolean preconditionsMet() {
		// The version match is checked first; availability is queried only when the versions
		// agree.
		return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable() ;
	}

	@Override
	public int getProcessorVersion() {
		// Compared with the processor version recorded for the last run on any host; raising it
		// above the stored value triggers a rerun.
		return 1;
	}
}
