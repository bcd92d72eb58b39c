/*
 * Update step that starts the news mentions migration through the news internal API. It runs once
 * on the primary node, for upgrades reaching "24.9", and only when the news service is available
 * and reports a matching version. The process method only triggers the migration.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NewsMentionMigrationUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private final NewsInternalApiConnector _newsInternalApiConnector;

	@Autowired
	public NewsMentionMigrationUpdateProcessor(final NewsInternalApiConnector newsInternalApiConnector) {
		_newsInternalApiConnector = newsInternalApiConnector;
	}

	@Nonnull
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.MIGRATE_NEWS_MENTIONS;
	}

	@Nonnull
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// The running version must compare at or above "24.9" for this step to apply.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.9");
	}

	@Override
	public boolean preconditionsMet() {
		// Availability is checked first here; the version match is queried only when the service
		// is reachable.
		return _newsInternalApiConnector.isAvailable() && _newsInternalApiConnector.hasSameJucoVersion();
	}

	@Override
	public void process() {
		_newsInternalApiConnector.startMentionsMigration();
	}
}
