/*
 * Update step that copies the global public-links setting onto every tenant through the drive
 * internal API. It runs once on the primary node, for upgrades reaching "24.10.0", and its only
 * precondition is that the drive API is available. The setting is read once per run, and every
 * tenant then receives that same value.
 */
package de.braretix.onx.server.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.tenant.business.TenantService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class DrivePublicLinksToggleUpdateProcessor implements JucoServerVersionUpdateProcessor {
	private static final Logger LOG = LoggerFactory.getLogger(DrivePublicLinksToggleUpdateProcessor.class);
	private final TenantService _tenantService;
	private final Settings _settings;
	private final DriveInternalApiConnector _driveInternalApi;

	@Autowired
	public DrivePublicLinksToggleUpdateProcessor(TenantService tenantService, Settings settings, DriveInternalApiConnector driveInternalApi) {
		_tenantService = tenantService;
		_settings = settings;
		_driveInternalApi = driveInternalApi;
	}

	@Override
	public boolean preconditionsMet() {
		// Unlike the other steps, this checks only availability and not a matching version.
		return _driveInternalApi.isAvailable();
	}

	@Nonnull
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.10.0");
	}

	@Override
	public void process() {
		// Boolean.TRUE.equals treats a null setting value as false, so a missing setting disables
		// public links for every tenant.
		final boolean enabled = Boolean.TRUE.equals(_settings.drivePublicLinksEnabled().getValue());
		// Tenants are handled one at a time with the same flag; each one is logged before its
		// call.
		_tenantService.getAllTenants().forEach(tenantId -> {
			LOG.info("Running: update processor for drive public link migration for tenant {}. Setting to: {}", tenantId, enabled);
			_driveInternalApi.setPublicLinksEnabledForTenant(tenantId, enabled);
		});
	}

	@Nonnull
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.DRIVE_PUBLIC_LINKS_TOGGLE;
	}
}
