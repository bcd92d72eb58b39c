/*
 * Update step that publishes all person external-id mappings through the publisher, once on the
 * primary node, for upgrades reaching "10.3.0". Before acting, it checks two things: whether the
 * publisher is ready, which is its precondition, and whether person import is enabled, which is
 * checked inside process. When import is disabled, a run publishes nothing.
 */
package de.braretix.onx.server.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PublishAllPersonExternalIdMappingsUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(PublishAllPersonExternalIdMappingsUpdateProcessor.class);

	/**
	 * The publisher serves both the readiness check and the publish call.
	 */
	private final PersonExternalIdPublisher _personExternalIdPublisher;

	/**
	 * Used only to read whether person import is enabled at the time process runs.
	 */
	private final Settings _settings;

	@Autowired
	public PublishAllPersonExternalIdMappingsUpdateProcessor(final PersonExternalIdPublisher personExternalIdPublisher, Settings settings) {
		this._personExternalIdPublisher = personExternalIdPublisher;
		this._settings = settings;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.PUBLISH_PERSON_EXTERNAL_IDS;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// The running version must compare at or above "10.3.0" for this step to apply.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "10.3.0");
	}

	@Override
	public int getProcessorVersion() {
		// bumping this makes the process run again
		return 1;
	}

	@Override
	public boolean preconditionsMet() {
		// just check whether the publisher is ready so we can publish.
		return this._personExternalIdPublisher.ready();
	}

	@Override
	public void process() {
		// The flag is read on each call; when it is false, the method returns without publishing
		// anything.
		if (this._settings.isImportPersonsEnabled()) {
			this._personExternalIdPublisher.publishAllMappings();
		}
	}
}
