/*
 * Builds the ContextTheme a client receives, which holds a map of per-app color and icon
 * attributes plus a map of global attributes. getTheme picks one of two paths. The tenant path
 * reads the tenant design theme, the tenant logo and the user's available app configs. The default
 * path converts the default design theme through convertDesignTheme. On the tenant path, core apps
 * come from their configs, every CoreApp missing from them is filled with its default color, and
 * external apps are added after that. All maps come from Guava ImmutableMap builders, so a
 * duplicate key makes build() throw and a null value is rejected on put.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.context.api.business.ContextThemeService;
import de.braretix.context.api.model.ContextAppThemeAttributes;
import de.braretix.context.api.model.ContextTheme;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.JustAppType;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.model.UserExternalAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.tenant.business.TenantService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ContextThemeServiceImpl implements ContextThemeService {

  /**
   * Attribute types copied into the global map by convertGlobalThemeAttributes; only the
   * design-theme path reads this set, while the tenant path writes its own fixed keys.
   */
  private static final ImmutableSet<ThemeAttributeType> GLOBAL_THEME_ATTRIBUTE_TYPES = ImmutableSet.of(
      ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR,
      ThemeAttributeType.BRAND_LOGO
  );

  private final AppConfigService _appConfigService;
  /**
   * Design-module theme service, used here only to fetch the default theme for callers without a
   * tenant.
   */
  private final ThemeService _deprecatedThemeService;
  /**
   * Tenant design service; its theme supplies the global highlight color on the tenant path.
   */
  private final de.braretix.onx.tenantdesign.ThemeService _themeService;
  private final TenantService _tenantService;
  private final Settings _settings;

  @Autowired
  public ContextThemeServiceImpl(
      final de.braretix.onx.tenantdesign.ThemeService tenantThemeService,
      final AppConfigService appConfigService,
      final ThemeService themeService,
      final TenantService tenantService,
      final Settings settings) {
    _themeService = tenantThemeService;
    _appConfigService = appConfigService;
    _deprecatedThemeService = themeService;
    _tenantService = tenantService;
    _settings = settings;
  }

  @Override
  @Nonnull
  public ContextTheme getTheme(final AuthorizationContext authorizationContext) {
    final Optional<TenantId> tenantId = authorizationContext.getOptionalTenantId();
    // orElse receives an already computed value, so getDefaultTheme runs and queries app configs
    // on every call, also when a tenant id is present and its result is discarded.
    return tenantId.map(id -> getTenantTheme(authorizationContext, id))
        .orElse(getDefaultTheme(authorizationContext));
  }

  private ContextTheme getDefaultTheme(final AuthorizationContext authCtx) {
    final Theme defaultTheme = _deprecatedThemeService.getDefaultTheme();
    return convertDesignTheme(defaultTheme, _appConfigService.getAvailableAppConfigs(authCtx));
  }

  private ContextTheme getTenantTheme(final AuthorizationContext authorizationContext, final TenantId tenantId) {
    final de.braretix.onx.tenantdesign.model.Theme theme = _themeService.getTheme(tenantId);
    final ImmutableMap<String, String> tenantThemeAttributes = buildTenantThemeAttributes(tenantId, theme);
    final ImmutableMap<String, ContextAppThemeAttributes> appThemeAttributes = buildAppThemeAttributes(authorizationContext);
    // The tenant path has no design theme id, so the theme id is null here, whereas
    // convertDesignTheme passes designTheme.getId().
    return new ContextTheme(null, appThemeAttributes, tenantThemeAttributes);
  }

  @Nonnull
  private ImmutableMap<String, ContextAppThemeAttributes> buildAppThemeAttributes(final AuthorizationContext authorizationContext) {
    final ImmutableList<UserAppConfig> availableApps = _appConfigService.getAvailableAppConfigs(authorizationContext);
    final ImmutableMap.Builder<String, ContextAppThemeAttributes> appThemeAttributes = ImmutableMap.builder();
    // Core and external entries share one builder, so an external key equal to a core app's simple
    // name makes build() throw IllegalArgumentException.
    appThemeAttributes.putAll(coreAppsWithColorsAndIcons(availableApps));
    appThemeAttributes.putAll(externalAppsWithColorsAndIcons(availableApps));
    return appThemeAttributes.build();
  }

  @Nonnull
  private ImmutableMap<String, String> buildTenantThemeAttributes(final TenantId tenantId, final de.braretix.onx.tenantdesign.model.Theme theme) {
    final ImmutableMap.Builder<String, String> tenantThemeAttributes = ImmutableMap.builder();
    // Guava builders reject null values, so a theme without a global highlight color throws
    // NullPointerException here.
    tenantThemeAttributes.put("HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR", theme.getGlobalHighlightColor());
    // A tenant id with no stored tenant fails the whole theme request with NoSuchElementException
    // instead of falling back to defaults.
    final String logoId = _tenantService.getTenantById(tenantId)
        .orElseThrow(() -> new NoSuchElementException("No Tenant with TenantId:'" + tenantId + "'!"))
        .getLogoId();
    // The logo key is added only when a logo is set, so TENANT_LOGO_ID is optional for clients.
    if (logoId != null) {
      tenantThemeAttributes.put("TENANT_LOGO_ID", logoId);
    }
    return tenantThemeAttributes.build();
  }

  /**
   * Core apps read their color from the design theme attribute named in their config, while
   * external apps carry their own home-screen color.
   */
  private static final class AppColorVisitor implements UserAppConfig.Visitor<String> {

    private final Theme _designTheme;

    @ParametersAreNonnullByDefault
    public AppColorVisitor(final Theme designTheme) {
      _designTheme = designTheme;
    }

    @Override
    public String visitCoreApp(final UserCoreAppConfig config) {
      // Falls back to "#000" both when the theme lacks the attribute and when its value is null,
      // since Optional.map turns a null result into empty.
      return Optional.ofNullable(_designTheme.getAttribute(config.getThemeAttributeType())).map(ThemeAttribute::getValue).orElse("#000");
    }

    @Override
    public String visitExternalApp(final UserExternalAppConfig config) {
      return config.getHomeScreenAppColor();
    }

  }

  private static final class AppIconVisitor implements UserAppConfig.Visitor<String> {

    @Override
    public String visitCoreApp(final UserCoreAppConfig config) {
      return ImageUrlUtil.getAppSwitcherLogoUrl(config.getAppId().getId());
    }

    @Override
    public String visitExternalApp(final UserExternalAppConfig config) {
      return ImageUrlUtil.getCustomAppSwitcherLogoUrl(config.getIcon());
    }

  }

  /**
   * Combines the color and icon visitors into one ContextAppThemeAttributes per app; core apps get
   * the theme color as both first and third argument, external apps get null as the third.
   */
  private static final class AppThemeAttributesVisitor implements UserAppConfig.Visitor<ContextAppThemeAttributes> {

    private final AppColorVisitor _color;
    private final AppIconVisitor _icon;

    @ParametersAreNonnullByDefault
    public AppThemeAttributesVisitor(final Theme designTheme) {
      _color = new AppColorVisitor(designTheme);
      _icon = new AppIconVisitor();
    }

    @Override
    public ContextAppThemeAttributes visitCoreApp(final UserCoreAppConfig config) {
      return new ContextAppThemeAttributes(_color.visitCoreApp(config), _icon.visitCoreApp(config), _color.visitCoreApp(config));
    }

    @Override
    public ContextAppThemeAttributes visitExternalApp(final UserExternalAppConfig config) {
      return new ContextAppThemeAttributes(_color.visitExternalApp(config), _icon.visitExternalApp(config), null);
    }

  }

  private ImmutableMap<String, ContextAppThemeAttributes> coreAppsWithColorsAndIcons(
      final ImmutableList<UserAppConfig> availableApps
  ) {

    // build() copies the current entries without closing the builder, so the key set of configured
    // core apps can be taken and the defaults added to the same builder; a CoreApp configured
    // twice already fails at that first build().
    ImmutableMap.Builder<String, ContextAppThemeAttributes> appsWithColorsAndIcons = setAppsWithColorsAndIconsFromAda(availableApps);

    appsWithColorsAndIcons.putAll(addDefaultColorsForMissingCoreApps(appsWithColorsAndIcons.build().keySet()));
    return appsWithColorsAndIcons.build();
  }

  @Nonnull
  private Map<String, ContextAppThemeAttributes> addDefaultColorsForMissingCoreApps(Set<String> appIds) {
    Map<String, ContextAppThemeAttributes> missingApps = new HashMap<>();
    Arrays.stream(CoreApp.values())
        .forEach(coreApp -> {
          if (appIds.stream().noneMatch(id -> id.equals(coreApp.getSimpleName()))) {
            String defaultColor = coreApp.getThemeAttributeType()
                .accept(DefaultThemeAttributeValueFactory.INSTANCE)
                .toJavaUtil()
                .orElseThrow(() -> new NoSuchElementException("No APP_COLOR for app: '" + coreApp + "'!"));
            missingApps.put(coreApp.getSimpleName(), new ContextAppThemeAttributes(defaultColor, "", defaultColor));
          }
        });
    return missingApps;
  }

  @Nonnull
  private ImmutableMap.Builder<String, ContextAppThemeAttributes> setAppsWithColorsAndIconsFromAda(ImmutableList<UserAppConfig> availableApps) {
    ImmutableMap.Builder<String, ContextAppThemeAttributes> appsWithColorsAndIcons = ImmutableMap.builder();
    availableApps.stream()
        .filter(app -> app.getType() == JustAppType.CORE)
        .forEach(app -> {
          final CoreApp coreAppType = ((UserCoreAppConfig) app).getApp();
          final String icon = app.getIcon();
          // A set icon becomes a drive preview path with every "DOCUMENT," removed, e.g.
          // "DOCUMENT,abc" gives "/drive/api/previews/image/abc"; without one the config's default
          // URL is used.
          final String iconUrl = icon != null ? "/drive/api/previews/image/" + icon.replace("DOCUMENT,", "") : ((UserCoreAppConfig) app).getIconDefaultUrl();
          final String appHomeScreenColor = app.getHomeScreenAppColor();
          appsWithColorsAndIcons.put(coreAppType.getSimpleName(),
              new ContextAppThemeAttributes(appHomeScreenColor, iconUrl, ((UserCoreAppConfig) app).getAppColor()));
        });
    return appsWithColorsAndIcons;
  }

  private ImmutableMap<String, ContextAppThemeAttributes> externalAppsWithColorsAndIcons(
      final ImmutableList<UserAppConfig> availableApps
  ) {
    final List<UserExternalAppConfig> externalApps = availableApps.stream()
        .filter(app -> app.getType() == JustAppType.EXTERNAL)
        .map(UserExternalAppConfig.class::cast)
        .collect(Collectors.toList());

    final ImmutableMap.Builder<String, ContextAppThemeAttributes> appsWithColorsAndIcons = ImmutableMap.builder();
    for (final UserExternalAppConfig externalApp : externalApps) {
      final String icon = externalApp.getIcon();
      final String iconUrl = (icon != null) ? ("/drive/api/previews/image/" + icon.replace("DOCUMENT,", "")) : externalApp.getIconDefaultUrl();
      // The key is the app id text with "APP," removed, e.g. "APP,x1" becomes "x1"; the third
      // attribute stays null for external apps.
      appsWithColorsAndIcons.put(externalApp.getAppId().toString().replace("APP,", ""),
          new ContextAppThemeAttributes(externalApp.getHomeScreenAppColor(), iconUrl, null));
    }
    return appsWithColorsAndIcons.build();
  }

  @Override
  public ContextTheme convertDesignTheme(final Theme designTheme, final Iterable<UserAppConfig> availableApps) {
    final ImmutableMap<String, ContextAppThemeAttributes> appThemeAttributes = convertAppThemeAttributes(designTheme, availableApps);
    final ImmutableMap<String, String> globalThemeAttributes = convertGlobalThemeAttributes(designTheme);

    return new ContextTheme(designTheme.getId(), appThemeAttributes, globalThemeAttributes);
  }

  @Nonnull
  private ImmutableMap<String, ContextAppThemeAttributes> convertAppThemeAttributes(
      final Theme designTheme,
      final Iterable<UserAppConfig> availableApps
  ) {
    final ImmutableMap.Builder<String, ContextAppThemeAttributes> appThemeAttributes = ImmutableMap.builder();
    final AppThemeAttributesVisitor visitor = new AppThemeAttributesVisitor(designTheme);
    for (final UserAppConfig app : availableApps) {
      // Two configs with the same id make build() throw.
      appThemeAttributes.put(app.getAppId().getId(), app.visit(visitor));
    }
    return appThemeAttributes.build();
  }

  @Nonnull
  private ImmutableMap<String, String> convertGlobalThemeAttributes(final Theme designTheme) {
    final ImmutableMap.Builder<String, String> globalThemeAttributes = ImmutableMap.builder();
    for (final ThemeAttributeType themeAttributeType : GLOBAL_THEME_ATTRIBUTE_TYPES) {
      final ThemeAttribute themeAttribute = designTheme.getAttribute(themeAttributeType);
      if (themeAttribute != null) {
        final String value = themeAttribute.getValue();
        if (value != null) {
          // The key is the attribute's own type name, not the loop variable; absent attributes and
          // null values are left out, so the map may be empty.
          globalThemeAttributes.put(themeAttribute.getAttributeType().name(), value);
        }
      }
    }
    return globalThemeAttributes.build();
  }

}
