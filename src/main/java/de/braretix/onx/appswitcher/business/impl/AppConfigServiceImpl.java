/*
 * Builds the apps a user may see in the current tenant by reading the tenant's core app configs,
 * external app configs and role placements from AdaAppConfigService. Placements are grouped by app
 * id once per request, and the same multimap is used to filter both core and external apps,
 * together with each config's active flag. getAvailableAppConfigs puts core apps first, appends
 * external apps and sorts the mix by position. getAvailableAppIds reuses that sorted list. The
 * tenant comes from the context's getTenantId, which throws a ServiceException for a cross-tenant
 * context.
 */
package de.braretix.onx.appswitcher.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The apps of the user's tenant as configured in the administration. An app with placements is
 * available to users having one of the placement roles, an app without placements to everyone. A
 * tenant without any configured core app gets all core apps in their default order.
 */
@Service
@ParametersAreNonnullByDefault
public class AppConfigServiceImpl implements AppConfigService {

    private final AdaAppConfigService _adaAppConfigService;

    @Autowired
    public AppConfigServiceImpl(final AdaAppConfigService adaAppConfigService) {
        _adaAppConfigService = adaAppConfigService;
    }

    @Override
    public ImmutableList<UserAppConfig> getAvailableAppConfigs(final AuthorizationCheckContextWithUserId authCtx) {
        final TenantId tenantId = authCtx.getTenantId();
        // Loaded once here so that the core and external checks share one read of the placements.
        final ImmutableSetMultimap<AdaAppId, DBAdaAppConfigPlacement> placements = placements(tenantId);
        // Copied into a mutable list because the external apps are appended and the whole list is
        // then sorted.
        final List<UserAppConfig> result = new ArrayList<>(getAvailableCoreAppsConfigs(authCtx, tenantId, placements));
        for (final DBAdaExternalAppConfig config : _adaAppConfigService.getExternalAppConfigs(tenantId)) {
            // An inactive config is dropped even when the user holds one of its placement roles.
            if (config.isActive() && isAvailable(config.getId(), placements, authCtx)) {
                // The switcher id is the string form of the inner id of the external config's id;
                // a missing icon id stays null rather than becoming the text "null".
                result.add(new UserExternalAppConfig(new AppId(config.getId().getId().toString()), config.getName(),
                        config.getUrl(), config.getOpenUrlIn(), config.getHomeScreenAppColor(),
                        config.getIconId() == null ? null : config.getIconId().toString(), config.getIconDefaultUrl(),
                        config.getPosition()));
            }
        }
        // List.sort is stable, so apps with equal positions keep core-before-external order: a
        // core app and an external app both at position 2 appear core first. Fallback core apps
        // use positions 0 to n-1, which can coincide with external positions.
        result.sort(Comparator.comparingInt(UserAppConfig::getPosition));
        return ImmutableList.copyOf(result);
    }

    @Override
    public ImmutableList<UserCoreAppConfig> getAvailableCoreAppsConfigs(final AuthorizationCheckContextWithUserId authCtx) {
        final TenantId tenantId = authCtx.getTenantId();
        // The public overload loads placements itself; the private one takes them so
        // getAvailableAppConfigs need not load them twice.
        return getAvailableCoreAppsConfigs(authCtx, tenantId, placements(tenantId));
    }

    private ImmutableList<UserCoreAppConfig> getAvailableCoreAppsConfigs(final AuthorizationCheckContextWithUserId authCtx,
            final TenantId tenantId, final ImmutableSetMultimap<AdaAppId, DBAdaAppConfigPlacement> placements) {
        final ImmutableList<DBAdaCoreAppConfig> configs = _adaAppConfigService.getCoreAppConfigs(tenantId);
        final ImmutableList.Builder<UserCoreAppConfig> result = ImmutableList.builder();
        // The fallback applies only to an empty list. A tenant whose only core configs are
        // inactive or role-restricted gets no fallback and may see no core apps at all.
        if (configs.isEmpty()) {
            int position = 0;
            for (final CoreApp app : CoreApp.values()) {
                // All overrides are null, so names come from CoreApp and positions follow enum
                // order: the first value gets 0, the second 1, and so on.
                result.add(new UserCoreAppConfig(app, null, null, null, null, null, position++));
            }
            return result.build();
        }
        for (final DBAdaCoreAppConfig config : configs) {
            if (config.isActive() && isAvailable(config.getId(), placements, authCtx)) {
                result.add(new UserCoreAppConfig(config.getApp(), config.getName(), config.getAppColor(),
                        config.getHomeScreenAppColor(), config.getIconId() == null ? null : config.getIconId().toString(),
                        config.getIconDefaultUrl(), config.getPosition()));
            }
        }
        return result.build();
    }

    @Override
    public ImmutableList<AppId> getAvailableAppIds(final AuthorizationCheckContextWithUserId authCtx) {
        // Ids keep the position order produced by getAvailableAppConfigs.
        return getAvailableAppConfigs(authCtx).stream().map(UserAppConfig::getAppId)
                .collect(ImmutableList.toImmutableList());
    }

    private ImmutableSetMultimap<AdaAppId, DBAdaAppConfigPlacement> placements(final TenantId tenantId) {
        final ImmutableSet<DBAdaAppConfigPlacement> placements = _adaAppConfigService.getPlacements(tenantId);
        // Groups the placements by app id; an app with several roles gets several entries under
        // one key.
        return placements.stream().collect(
                ImmutableSetMultimap.toImmutableSetMultimap(DBAdaAppConfigPlacement::getAppId, placement -> placement));
    }

    private static boolean isAvailable(final AdaAppId appId,
            final ImmutableSetMultimap<AdaAppId, DBAdaAppConfigPlacement> placements,
            final AuthorizationCheckContextWithUserId authCtx) {
        final ImmutableSet<DBAdaAppConfigPlacement> appPlacements = placements.get(appId);
        // An app without placements gives an empty set and is available to everyone; otherwise
        // holding any single placement role is enough.
        return appPlacements.isEmpty() || appPlacements.stream().anyMatch(placement -> authCtx.may(placement.getRole()));
    }
}
