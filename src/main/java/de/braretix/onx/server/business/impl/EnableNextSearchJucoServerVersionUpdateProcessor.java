/*
 * Update step that turns on the next-search setting once on the primary node, for upgrades
 * reaching "24.12". It has no preconditions, and it writes the setting only when the setting is
 * currently off.
 */
package de.braretix.onx.server.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EnableNextSearchJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

	final private Settings _settings;

	@Autowired
	public EnableNextSearchJucoServerVersionUpdateProcessor(Settings settings) {
		_settings = settings;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.ENABLE_NEXT_SEARCH;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// The threshold has two components, "24.12", unlike the three-part strings used by most
		// steps.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.12");
	}

	@Override
	public boolean preconditionsMet() {
		// Always true, so nothing outside the behaviour's own checks can hold this step back.
		return true;
	}

	@Override
	public void process() {
        final boolean nextSearchEnabled = _settings.nextSearchEnabled();
        // When the setting is already on, nothing is written, so a repeated run changes nothing.
        if (!nextSearchEnabled) {
            _settings.isNextSearchEnabled().setValue(true);
        }
	}

}
