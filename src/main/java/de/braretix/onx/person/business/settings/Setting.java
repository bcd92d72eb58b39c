/*
 * Defines a fixed set of typed person settings, each pairing the string key used in the database
 * with a converter between values and strings. The convertFromDB and convertToDB methods return
 * null for null input without calling the converter, and otherwise delegate to it. SETTINGS
 * gathers the six constants, and KEYS maps them through TO_DB_KEY to their key strings. Static
 * fields initialize in declaration order, so the constants and TO_DB_KEY must stay above SETTINGS
 * and KEYS.
 */
package de.braretix.onx.person.business.settings;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.translation.model.TranslationLanguage;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * key for a setting plus appropriate converter
 *
 * @param <T> the type of the setting value
 */
public final class Setting<T> {
  public static final Setting<Boolean> ACCEPTED_IMAGE_LEGAL_TERMS = new Setting<>("ACCEPTED_IMAGE_LEGAL_TERMS", new BooleanSettingConverter());
  /**
   * The stored key is the string given here, not the field name, so this setting is saved under
   * MULTI_WIKI_VIEW_ROLE.
   */
  public static final Setting<String> ROLE_TO_VIEW_MULTI_WIKI = new Setting<>("MULTI_WIKI_VIEW_ROLE", new StringSettingConverter());
  public static final Setting<SearchTextBoxFilterId> DEFAULT_SEARCH_FILTER = new Setting<>("DEFAULT_SEARCH_FILTER", new SearchTextBoxFilterIdSettingsConverter());
  public static final Setting<String> LAST_USED_APP = new Setting<>("LAST_USED_APP", new StringSettingConverter());
  public static final Setting<Boolean> POWER_BAR = new Setting<>("POWER_BAR", new BooleanSettingConverter());
  public static final Setting<TranslationLanguage> TRANSLATION_LANGUAGE = new Setting<TranslationLanguage>("TRANSLATION_LANGUAGE", new EnumSettingConverter<>(TranslationLanguage.class));

  public static final Function<Setting<?>, String> TO_DB_KEY = new NullPermeableFunction<Setting<?>, String>() {
    @Override
    protected String applySafe(Setting<?> setting) {
      return setting.getDBKey();
    }
  };

  public static final ImmutableSet<Setting<? extends Serializable>> SETTINGS = ImmutableSet.<Setting<? extends Serializable>>builder()
      .add(ACCEPTED_IMAGE_LEGAL_TERMS)
      .add(ROLE_TO_VIEW_MULTI_WIKI)
      .add(DEFAULT_SEARCH_FILTER)
      .add(LAST_USED_APP)
      .add(POWER_BAR)
      .add(TRANSLATION_LANGUAGE)
      .build();

  /**
   * Holds key strings, not Setting objects; for example, ROLE_TO_VIEW_MULTI_WIKI contributes
   * "MULTI_WIKI_VIEW_ROLE", and any null key is dropped by the filter.
   */
  public static final ImmutableSet<String> KEYS = FluentIterable.from(SETTINGS)
      .transform(TO_DB_KEY)
      .filter(Predicates.notNull())
      .toSet();

  private final SettingsConverter<T> _converter;
  private final String _dbSettingType;

  /**
   * Private, so the constants above are the only instances.
   */
  private Setting(String dbSettingType, SettingsConverter<T> converter) {
    _dbSettingType = dbSettingType;
    _converter = converter;
  }

  public String getDBKey() {
    return _dbSettingType;
  }

  public T convertFromDB(String s) {
    if (s == null) {
      return null;
    }
    return _converter.convertFromString(s);
  }

  @CheckForNull
  public String convertToDB(@Nullable T t) {
    if (t == null) {
      return null;
    }
    return _converter.convertToString(t);
  }

}
