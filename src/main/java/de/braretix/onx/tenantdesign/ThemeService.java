/*
 * Reads and writes per-tenant theme data. getTheme assembles a Theme from the stored tenant theme
 * attributes, the tenant's logo id, and per-app colours taken from the ADA core app configs or
 * from defaults. getLegacyTheme converts that result to the older design Theme model or falls back
 * to the legacy default theme. upsertTenantThemeAttribute writes single attributes straight
 * through to the DAO.
 */
package de.braretix.onx.tenantdesign;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;
import de.braretix.onx.tenantdesign.model.Theme;
import de.braretix.onx.tenantdesign.persistence.TenantThemeDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ThemeService {

	private final TenantDAO _tenantDAO;
	private final TenantThemeDao _tenantThemeDao;
	private final de.braretix.onx.design.business.ThemeService _legacyThemeService;
	private final Settings _settings;
	private final AdaAppConfigService _adaAppConfigService;

	@Autowired
	public ThemeService(
		final TenantDAO tenantDao,
		final TenantThemeDao tenantThemeDao,
		final de.braretix.onx.design.business.ThemeService legacyThemeService,
		final Settings settings,
		final AdaAppConfigService adaAppConfigService
	) {
		_tenantDAO = tenantDao;
		_tenantThemeDao = tenantThemeDao;
		_legacyThemeService = legacyThemeService;
		_settings = settings;
		_adaAppConfigService = adaAppConfigService;
	}

	/**
	 * Returns null when the tenant has no stored theme attributes at all; once some exist, a
	 * GLOBAL_HIGHLIGHT_COLOR attribute is required, and its absence throws NoSuchElementException.
	 */
	@CheckForNull
	public Theme getTheme(final TenantId tenantId) {
		final List<TenantThemeAttribute> tenantThemeAttributes = _tenantThemeDao.getTenantThemeAttributes(tenantId);
		if (tenantThemeAttributes.isEmpty()) {
			return null;
		}
		// A missing tenant row yields a null logo id rather than an error.
		final String logoId = _tenantDAO.get(tenantId).map(Tenant::getLogoId).orElse(null);
		final String globalHighlightColor = tenantThemeAttributes
			.stream()
			.filter(attribute -> attribute.getThemeAttribute().equals("GLOBAL_HIGHLIGHT_COLOR"))
			.findFirst()
			.orElseThrow(
				() -> new NoSuchElementException("No GLOBAL_HIGHLIGHT_COLOR for tenantId: '" + tenantId + "'!")
			)
			.getThemeValue();

		final Map<CoreApp, String> appColors = new HashMap<>();
		// List.of is immutable, so the values are copied into an ArrayList before SOCIAL is
		// removed; SOCIAL never gets a colour entry.
		final List<CoreApp> apps = new ArrayList<>(List.of(CoreApp.values()));
		apps.remove(CoreApp.SOCIAL);
		// Loaded once before the loop and then searched per app, instead of querying once per app.
		final List<DBAdaCoreAppConfig> allCoreApps = _adaAppConfigService.getCoreAppConfigs(tenantId);
		for (final CoreApp app : apps) {

			// If several configs match the app, the first one wins. Example: a config for the app
			// with colour "#112233" gives that colour, while an app with no config takes the
			// default value of its theme attribute type.
			final Optional<DBAdaCoreAppConfig> coreAppConfigOptional = allCoreApps.stream()
				.filter(coreApp -> coreApp.getApp() == app)
				.findFirst();
			final String appColor;
			if (coreAppConfigOptional.isPresent()) {
				appColor = coreAppConfigOptional.get().getAppColor();
			} else {
				// The factory's default is a Guava Optional converted with toJavaUtil; an app type
				// without a default throws instead of producing a partial colour map.
				appColor = app.getThemeAttributeType().accept(DefaultThemeAttributeValueFactory.INSTANCE).toJavaUtil()
					.orElseThrow(() -> new NoSuchElementException("No APP_COLOR for app: '" + app + "'!"));
			}
			appColors.put(app, appColor);
		}
		return new Theme(
			tenantId,
			globalHighlightColor,
			logoId,
			appColors
		);
	}

	@Deprecated
	@Nonnull
	public de.braretix.onx.design.shared.model.Theme getLegacyTheme(@Nullable final TenantId tenantId) {
		if (tenantId != null) {
			final Theme theme = getTheme(tenantId);
			if (theme == null) {
				return _legacyThemeService.getDefaultTheme();
			} else {
				return toLegacy(theme);
			}
		} else {
			return _legacyThemeService.getDefaultTheme();
		}
	}

	public void upsertTenantThemeAttribute(
		final TenantId tenantId,
		final String themeAttribute,
		final String themeValue
	) {
		_tenantThemeDao.upsertTenantThemeAttribute(tenantId, themeAttribute, themeValue);
	}

	/**
	 * Every attribute shares the fixed ThemeId(-1). The global highlight colour is mapped to the
	 * notification count colour type, and each app colour to its app's theme attribute type. Equal
	 * attributes collapse into one in the ImmutableSet.
	 */
	@Nonnull
	private de.braretix.onx.design.shared.model.Theme toLegacy(final Theme theme) {
		final ThemeId themeId = new ThemeId(-1L);
		final ImmutableSet.Builder<ThemeAttribute> elementBuilder = ImmutableSet.builder();

		elementBuilder.add(
			new ThemeAttribute(
				themeId, theme.getGlobalHighlightColor(),
				ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR
			)
		);
		theme.getAppColors().forEach((app, appColorValue) -> elementBuilder.add(
			new ThemeAttribute(
				themeId,
				appColorValue,
				app.getThemeAttributeType()
			))
		);
		return new de.braretix.onx.design.shared.model.Theme(
			themeId,
			null,
			elementBuilder
				.build()
		);
	}
}
