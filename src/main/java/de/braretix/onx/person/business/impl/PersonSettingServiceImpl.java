/*
 * Reads and writes per-person settings kept as string key/value pairs, with Setting descriptors
 * converting between typed values and their database strings under fixed keys. Every raw write
 * checks its key against Setting.KEYS, and typed getters fall back to a default or null when a key
 * is absent. Reading the multi-wiki role also validates it against the role service and removes a
 * stored name that is no longer known. A second part stores each person's home-screen app layout
 * per tenant as rows carrying page and position, replacing a layout as a whole inside one
 * transaction.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;

import de.braretix.common.clock.Clock;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.settings.Setting;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;
import de.braretix.onx.person.shared.model.settings.PersonSettings;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
@ParametersAreNonnullByDefault
public class PersonSettingServiceImpl implements PersonSettingService {

  /**
   * Number of pages getHomeScreenApps returns; stored entries on page numbers outside 0 to this
   * value minus one are not read back.
   */
  public static final int MAX_HOME_SCREEN_PAGES = 10;
  private static final Logger LOG = LoggerFactory.getLogger(PersonSettingServiceImpl.class);

  private final PersonSettingsDao _dao;
  /**
   * Used only to look up the known role names when the multi-wiki role is read.
   */
  private final PersonRoleService _personRoleService;
  private final Clock _clock;
  private final TransactionHelper _transactionHelper;
  private final Settings _settings;

  /**
   * Creates a new instance of this class.
   * 
   * @param personSettingsDao
   *          the Person App Settings Dao
   */
  @Autowired
  public PersonSettingServiceImpl( PersonSettingsDao personSettingsDao, PersonRoleService personRoleService, Clock clock,
      TransactionHelper transactionHelper, Settings settings) {
    
    _dao = personSettingsDao;
    _personRoleService = personRoleService;
    _clock = clock;
    _transactionHelper = transactionHelper;
    _settings = settings;
  }

  @CheckForNull
  private <T> T getSettingValue( Setting<T> type, Map<String, String> settings ) {
    // Looks the value up under the descriptor's database key; converting an absent key is left to
    // the descriptor.
    return type.convertFromDB( settings.get( type.getDBKey( ) ) );
  }

  @Nonnull
  private <T> T getSettingValueOrDefault( Map<String, String> settings, Setting<T> type, T defaultValue ) {
    final T result = getSettingValue( type, settings );
    return result == null ? defaultValue : result;
  }

  /**
   * The assert only runs when assertions are enabled; when the descriptor converts the value to
   * null, setRawSetting deletes the key instead of storing it.
   */
  private <T> void saveSettingValue( PersonId id, Setting<T> type, @Nullable T value ) {
    assert id != null : "Expected the given id not to be null!";
    LOG.debug( "Preparing to store: [{} = {}] for " + id, type.getDBKey( ), value );
    setRawSetting( id, type.getDBKey( ), type.convertToDB( value ) );
  }

  /**
   * A null id is ignored without error.
   */
  private <T> void deleteSetting(PersonId id, Setting<T> type) {
    if (id != null) {
      _dao.deleteSettingForPerson( id, type.getDBKey( ) );
    }
  }

  @Override
  public void deleteDependentSettings(Set<PersonId> personIds) {
    _dao.deleteSettingsForPersons(personIds);
  }

  ////
  // "Raw" Person Settings
  ////

  @Override
  public ImmutableMap<String, String> getRawSettings(PersonId id) {
    // A null id yields an empty map instead of reaching the DAO.
    return (id != null) ? _dao.getPersonSettings( id ) : ImmutableMap.of( );
  }

  /**
   * The value is only used in the exception message; a null key is rejected like any unknown key.
   */
  private void checkSettingsKey(@Nullable String key, @Nullable String value) {
    if (!Setting.KEYS.contains(key)) {
      throw new IllegalArgumentException("Can't to set unknown settings key: '" + key + "' to '" + value + "'");
    }
  }

  @Override
  public void setRawSetting(PersonId id, String key, String value) {
    checkSettingsKey(key, value);
    // A null value removes the key, so setting null and deleting are the same operation.
    if (value != null) {
      _dao.storePersonSetting(id, key, value);
    } else {
      _dao.deleteSettingForPerson(id, key);
    }
  }

  /**
   * Only non-null values that differ from the stored ones are written; null values are skipped and
   * do not delete anything. Example: stored {a=1}, submitted {a=1, b=2} stores just b. Keys are
   * all checked before the single batch store, so an unknown key aborts without writing. The
   * result is re-read after the store.
   */
  @Override
  public ImmutableMap<String, String> setRawSettings(PersonId id, ImmutableMap<String, String> settings) {
    ImmutableMap<String, String> currentSettings = getRawSettings(id);

    ImmutableTable.Builder<PersonId, String, String> builder = ImmutableTable.builder();
    for(Map.Entry<String, String> keyValue : settings.entrySet()) {
      String key = keyValue.getKey();
      String submittedValue = keyValue.getValue();
      checkSettingsKey(key, submittedValue);
      if (submittedValue != null && !Objects.equal(submittedValue, currentSettings.get(key))) {
        builder.put(id, key, submittedValue);
      }
    }
    _dao.storePersonSettings(builder.build());
    return getRawSettings(id);
  }

  ////
  // Typed Binary/String Properties
  ////

  @Override
  public PersonSettings getSettings( PersonId id ) {
    ImmutableMap<String, String> settings = getRawSettings( id );
    
    PersonSettings result = new PersonSettings( );

    // An absent flag counts as not accepted.
    result.setAcceptedProfileImageLegalTerms( Boolean.TRUE.equals( getSettingValueOrDefault( settings, Setting.ACCEPTED_IMAGE_LEGAL_TERMS, Boolean.FALSE ) ) );
    final String roleToViewMultiWiki = getSettingValue(Setting.ROLE_TO_VIEW_MULTI_WIKI, settings);
    // a stored role that no longer exists is deleted and not returned
    final String validatedRoleName = getValidatedRoleToViewMultiWiki(id, roleToViewMultiWiki);
    result.setRoleToViewMultiWiki(validatedRoleName);
    // No default here; an absent filter stays null.
    result.setDefaultSearchFilter(getSettingValue(Setting.DEFAULT_SEARCH_FILTER, settings));

    return result;
  }

  @Override
  public void setAcceptedProfileImageLegalTerms(PersonId id, boolean accepted) {
    saveSettingValue(id, Setting.ACCEPTED_IMAGE_LEGAL_TERMS, accepted);
  }

  /**
   * Passing null removes the stored role instead of storing an empty value.
   */
  @Override
  public void setMultiWikiDefaultViewRole( PersonId id, String roleName ) {
    if (roleName != null) {
      saveSettingValue( id, Setting.ROLE_TO_VIEW_MULTI_WIKI, roleName );      
    } else {
      deleteSetting(id, Setting.ROLE_TO_VIEW_MULTI_WIKI);
    }
  }

  @CheckForNull
  private String getValidatedRoleToViewMultiWiki( @Nullable PersonId personId, @Nullable String roleName ) {
    // Both null checks return before the role service is asked, so nothing is deleted for a
    // missing id or role.
    if (personId == null) {
      return null;
    }
    if (roleName == null) {
      return null;
    }
    // The valid names are the keys of the merged static and configured role map.
    final ImmutableSet<String> allPersonAndStaticRoles = _personRoleService.getAllPersonAndStaticRoles().keySet();
    if (!allPersonAndStaticRoles.contains(roleName)) {
      deleteSetting( personId, Setting.ROLE_TO_VIEW_MULTI_WIKI );
      return null;
    }
    return roleName;
  }

  @Override
  public PersonSettings setDefaultSearchFilterForPerson( PersonId id, SearchTextBoxFilterId filterId ) {
    saveSettingValue(id, Setting.DEFAULT_SEARCH_FILTER, filterId);
    // Returns the settings re-read from the store, which also revalidates the multi-wiki role.
    return getSettings(id);
  }

  @Override
  @Nonnull
  public ImmutableList<ImmutableList<AppId>> getHomeScreenApps(PersonId personId, TenantId tenantId) {
    // Groups rows by page number; within a page the DAO's row order is kept, as the stored
    // position is not used for sorting here.
    final Map<Integer, List<DBHomeScreenEntry>> homeScreenEntriesByPage = _dao.getHomeScreenEntries(personId, tenantId).stream().collect(Collectors.groupingBy(DBHomeScreenEntry::getPageNumber));
    final List<ImmutableList<AppId>> homeScreenApps = new ArrayList<>();
    // The result always has exactly MAX_HOME_SCREEN_PAGES lists, with empty lists for pages
    // without entries. Example: rows on pages 0 and 2 give a filled list at indexes 0 and 2 and
    // empty ones at the other eight.
    for (int i = 0; i < MAX_HOME_SCREEN_PAGES; i++) {
      final ImmutableList<AppId> page = homeScreenEntriesByPage.getOrDefault(i, ImmutableList.of()).stream().map(DBHomeScreenEntry::getAppId).collect(ImmutableList.toImmutableList());
      homeScreenApps.add(page);
    }
    return ImmutableList.copyOf(homeScreenApps);
  }

  @Override
  public void deleteHomeScreenApps(PersonId personId) {
    _dao.deleteHomeScreenEntries(personId);
  }

  @Override
  public void deleteHomeScreenApps(TenantId tenantId) {
    _dao.deleteHomeScreenEntries(tenantId);
  }

  @Override
  public void setHomeScreenApps(PersonId personId, ImmutableList<ImmutableList<AppId>> homeScreenApps, TenantId tenantId) {
    final ImmutableList.Builder<DBHomeScreenEntry> builder = ImmutableList.builder();
    // Each app becomes one row with its page index and its position in the page; the clock is read
    // once per row.
    for (int page = 0; page < homeScreenApps.size(); page++) {
      final ImmutableList<AppId> currentPage = homeScreenApps.get(page);
      for (int i = 0; i < currentPage.size(); i++) {
        builder.add(new DBHomeScreenEntry(personId, currentPage.get(i), page, i, _clock.now(), tenantId));
      }
    }

    // Deleting the old layout and inserting the new one share one transaction, so a failed insert
    // does not leave the person without a layout for this tenant.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        _dao.deleteHomeScreenEntries(personId, tenantId);
        _dao.insertHomeScreenEntries(builder.build());
      }
    });

  }

  @Override
  public boolean getPowerBarSetting(PersonId personId) {
    // An unset flag falls back to the configured default option rather than false.
    return getSettingValueOrDefault(getRawSettings(personId), Setting.POWER_BAR, _settings.defaultPowerBarOption()).booleanValue();
  }

  @Override
  public void setPowerBarSetting(boolean usage, PersonId personId) {
    saveSettingValue(personId, Setting.POWER_BAR, usage);
  }

  @Nonnull
  @Override
  public Optional<TranslationLanguage> getPreferredTranslationLanguage( PersonId personId ) {
    // An absent or unconvertible stored value gives an empty Optional.
    TranslationLanguage lng = getSettingValue(Setting.TRANSLATION_LANGUAGE, getRawSettings(personId));
    if (lng == null) {
      return Optional.empty();
    }
    return Optional.of(lng);
  }

  @Override
  public void setPreferredTranslationLanguage( TranslationLanguage language, PersonId personId ) {
    saveSettingValue(personId, Setting.TRANSLATION_LANGUAGE, language);
  }

}
