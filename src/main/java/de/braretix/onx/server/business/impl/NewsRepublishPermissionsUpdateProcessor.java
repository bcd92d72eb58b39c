/*
 * Update step that has the news internal API republish all permissions. It runs once on the
 * primary node, for upgrades reaching "24.8.0", and only while the news connector reports a
 * matching version and is available.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NewsRepublishPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private final NewsInternalApiConnector _newsInternalConnector;

	public NewsRepublishPermissionsUpdateProcessor(final NewsInternalApiConnector newsInternalApiConnector) {
		_newsInternalConnector = newsInternalApiConnector;
	}

	@Override
	@Nonnull
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.NEWS_REPUBLISH;
	}

	@Override
	@Nonnull
	public UpdateBehaviour getUpdateBehaviour() {
		// The running version must compare at or above "24.8.0" for this step to apply.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.8.0");
	}

	@Override
	public void process() {
		_newsInternalConnector.republishAllPermissions();
	}

	@Override
	public boolean preconditionsMet() {
		// The version match is checked first; availability is queried only when the versions
		// agree.
		return _newsInternalConnector.hasSameJucoVersion() && _newsInternalConnector.isAvailable();
	}
}
