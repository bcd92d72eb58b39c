/*
 * Assembles the JustContext for the current user from the authorization context, the tenant and
 * translation services, person settings, the server version and Settings. Tenant-dependent values
 * become null or false when the context has no tenant id.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.translation.business.TranslationService;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JustContextServiceImpl implements JustContextService {

  private final Settings _settings;
  private final JucoServerVersionService _jucoServerVersionService;
  private final PersonSettingService _personSettingService;
  private final TenantService _tenantService;
  private final TranslationService _translationService;
  /**
   * Field-injected after construction, so it is still null inside the constructor; it is passed to
   * JustContext as the boxed value.
   */
  @Value("${microsoftTeamsEnabled}")
  private Boolean _microsoftTeamsEnabled;

  @Autowired
  public JustContextServiceImpl(
      final Settings settings,
      final JucoServerVersionService jucoServerVersionService,
      final PersonSettingService personSettingService,
      final TenantService tenantService,
      final TranslationService translationService
  ) {
    _settings = settings;
    _jucoServerVersionService = jucoServerVersionService;
    _personSettingService = personSettingService;
    _tenantService = tenantService;
    _translationService = translationService;
  }

  @Override
  public JustContext getContext(final AuthorizationContext authContext) {
    final PersonId userId = authContext.getUserId();
    final Optional<TenantId> tenantId = authContext.getOptionalTenantId();
    // The tenant lookup runs only when a tenant id exists, and an unknown id yields a null name
    // rather than an error.
    final Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);

    final String tenantName = tenant.map(Tenant::getName).orElse(null);
    // True only when a tenant id is present and translation is enabled for it; without a tenant
    // the service is not asked.
    final boolean translationEnabled = tenantId.filter(_translationService::isEnabled).isPresent();

    // Argument order must match the JustContext constructor; the preferred translation language is
    // looked up even when translation is disabled and becomes null when none is set.
    return new JustContext(
        authContext.getLocale(),
        userId,
        _jucoServerVersionService.getCurrentVersion(),
        tenantId.orElse(null),
        tenantName,
        getFeatureToggles(),
        _personSettingService.getPowerBarSetting(userId),
        _microsoftTeamsEnabled,
        getPollingIntervalInSeconds(),
        translationEnabled,
        _translationService.preferredTranslationLanguage(authContext.getUserId()).orElse(null)
    );
  }

  /**
   * Seconds between reads equal the client polling interval times the workstream read ratio, e.g.
   * 5 and 3 give 15; int multiplication wraps around on overflow.
   */
  private int getPollingIntervalInSeconds() {
    final int pollingInterval = _settings.getClientPollingInterval();
    final int pollingRatio = _settings.getWorkstreamReadPollRatio();

    return pollingInterval * pollingRatio;
  }

  @Nonnull
  private ImmutableMap<String, Boolean> getFeatureToggles() {
    return ImmutableMap.<String, Boolean>builder()
        .put("newProfilesEnabled", _settings.newProfilesEnabled())
        .put("newAccountSettingsEnabled", _settings.newAccountSettingsEnabled())
        .put("superdriveEnabled", _settings.superdriveEnabled())
        .put("nextSearchEnabled", _settings.nextSearchEnabled())
        .build();
  }

}
