/*
 * Update step that has the person service clean up profile images for deleted users. It runs once
 * on the primary node, for upgrades reaching "24.5.0", at processor version 1. It does not
 * override preconditionsMet, so the interface's default applies.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileImageCleanupUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private final PersonService _personService;

	@Autowired
	ProfileImageCleanupUpdateProcessor(PersonService personService) {
		this._personService = personService;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.PROFILE_IMAGE_CLEANUP;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// The running version must compare at or above "24.5.0" for this step to apply.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.5.0");
	}

	@Override
	public void process() {
		this._personService.cleanupProfileImagesForDeletedUsers();
	}

	@Override
	public int getProcessorVersion() {
		// bumping this makes the process run again
		return 1;
	}
}
