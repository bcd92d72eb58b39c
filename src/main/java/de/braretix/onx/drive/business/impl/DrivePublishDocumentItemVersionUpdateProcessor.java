/*
 * Runs a one-time update step that asks the drive service to publish all its documents. It
 * registers under process type PUBLISH_DOCUMENT_ITEMS and declares that it runs once on the
 * primary for version 13.0.0. preconditionsMet reports whether the drive status endpoint responds.
 * process triggers the publish, which throws a ServiceException if the request fails.
 */
package de.braretix.onx.drive.business.impl;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class DrivePublishDocumentItemVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private final DriveInternalApiConnector _driveInternalApiConnector;

	@Autowired
	public DrivePublishDocumentItemVersionUpdateProcessor(DriveInternalApiConnector driveInternalApiConnector) {
		_driveInternalApiConnector = driveInternalApiConnector;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.PUBLISH_DOCUMENT_ITEMS;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.0.0");
	}

	@Override
	public boolean preconditionsMet() {
		return _driveInternalApiConnector.isAvailable();
	}

	@Override
	public void process() {
		_driveInternalApiConnector.publishAllDocuments();
	}
}
