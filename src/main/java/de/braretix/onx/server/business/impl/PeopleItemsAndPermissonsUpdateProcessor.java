/*
 * Update step that publishes all user groups to the people service and then reindexes them. It
 * runs once on the primary node, for upgrades reaching "11.0.0", and only when the people
 * connector is available and reports a matching version. Processor version 17 decides whether an
 * earlier recorded run still counts.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PeopleItemsAndPermissonsUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private final PeopleInternalApiConnector _peopleConnector;

	@Autowired
	PeopleItemsAndPermissonsUpdateProcessor(PeopleInternalApiConnector peopleConnector) {
		this._peopleConnector = peopleConnector;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "11.0.0");
	}

	@Override
	public boolean preconditionsMet() {
		// Availability is checked first; the version match is queried only when the connector is
		// available.
		return _peopleConnector.available() && _peopleConnector.hasSameJucoVersion();
	}

	@Override
	public void process() {
		// The publish call runs before the reindex, so the reindex operates on the groups after
		// they have been published.
		_peopleConnector.publishAllUserGroups();
		_peopleConnector.reindexAllUserGroups();
	}

	@Override
	public int getProcessorVersion() {
		// A run recorded with a processor version below 17 does not count, so the step runs again.
		return 17;
	}

}
