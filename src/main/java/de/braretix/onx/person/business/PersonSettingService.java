/*
 * Contract for per-person settings, held both as a raw string key/value map and as a typed
 * PersonSettings view. It also covers special settings: the home screen layout per tenant, the
 * power bar flag, the multi-wiki default role, the default search filter and the preferred
 * translation language. deleteDependentSettings removes settings for a set of persons.
 */
package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.shared.model.settings.PersonSettings;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonSettingService {
	/**
	 * personId may be null here and in getSettings, so callers without a logged-in person can
	 * still ask for settings.
	 */
	@Nonnull
	ImmutableMap<String, String> getRawSettings(@Nullable PersonId personId);

	@Nonnull
	PersonSettings getSettings(@Nullable PersonId personId);

	void setRawSetting(PersonId personId, String key, @Nullable String value);

	void deleteDependentSettings(Set<PersonId> personIds);

	void setAcceptedProfileImageLegalTerms(PersonId loggedInPersonId, boolean profileImageLegalTerms);

	void setMultiWikiDefaultViewRole(PersonId loggedInPersonId, @Nullable String privateRole);

	PersonSettings setDefaultSearchFilterForPerson(PersonId personId, SearchTextBoxFilterId searchFilterId);

	/**
	 * Writes several raw entries at once; unlike setRawSetting, it returns a map.
	 */
	@Nonnull
	ImmutableMap<String, String> setRawSettings(PersonId myPersonId, ImmutableMap<String, String> rawSettings);

	/**
	 * @return home screen content of the user if enabled or default, if no custom
	 *         app-order is activated
	 */
	@Nonnull
	ImmutableList<ImmutableList<AppId>> getHomeScreenApps(PersonId personId, TenantId activeTenantId);

	/**
	 * This overload clears one person's layout; the next one clears layouts by tenant.
	 */
	void deleteHomeScreenApps(PersonId personId);

	void deleteHomeScreenApps(TenantId tenantId);

	/**
	 * table is a list of rows, each row an ordered list of app ids, the same shape that
	 * getHomeScreenApps returns for the active tenant.
	 */
	void setHomeScreenApps(PersonId personId, ImmutableList<ImmutableList<AppId>> table, TenantId activeTenantId);

	/**
	 * Only the getter declares ServiceException; the setter below declares none.
	 */
	public boolean getPowerBarSetting(PersonId personId) throws ServiceException;

	public void setPowerBarSetting(boolean value, PersonId personId);

	@Nonnull
	Optional<TranslationLanguage> getPreferredTranslationLanguage(PersonId personId);

	void setPreferredTranslationLanguage(TranslationLanguage sourceLanguage, PersonId personId);
}
