/*
 * Builds i18next-style translation maps, keyed by language and then namespace, and writes merged
 * updates back to JSON files. The maps combine wording generated from entity, role, status,
 * profile and footer configuration with JSON resources read from three layers: the classpath
 * "locales/fallback", the classpath "locales", and a configurable directory on disk.
 * getTranslation reduces each language to its main locale and calls addNamespace for every
 * namespace into a table whose rows are namespaces. addNamespace puts generated wording first and
 * then merges the JSON layers over it through mergeIntoDestination and mergeValues, which merge
 * nested maps key by key. updateJsonTranslationForNamespace uses the same file naming and merge,
 * but targets only the disk layer.
 */
package de.braretix.onx.common.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.EntityTranslationUtil;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.server.util.Filenames;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring service that fills its collaborators by field injection, so none of its methods can work
 * before the container has injected them.
 */
@Service
@ParametersAreNonnullByDefault
public class I18nextServiceImpl implements I18nextService {

  private static final Logger LOG = LoggerFactory.getLogger(I18nextServiceImpl.class);

  /**
   * Namespace names that addConnectWording recognizes. A namespace with any other name gets no
   * generated connect wording.
   */
  private static final String CONNECT_PERSON_ROLES = "connect-person-roles";
  private static final String CONNECT_ENTITY_ATTRIBUTES = "connect-entity-attributes";
  private static final String CONNECT_ENTITY_STATUS = "connect-entity-status";
  private static final String SEARCH_FILTERS = "search-filters";
  private static final String PROFILE_ATTRIBUTES_DEFAULT = "profile-attributes-default";

  @Autowired private JucoObjectMapper _jucoObjectMapper;

  @Autowired private I18nService _i18nService;

  @Autowired private PersonService _personService;

  @Autowired private EntityConfigService _entityConfigService;

  @Autowired private ProfileService _profileService;

  @Autowired private ProfileReadWriteDataService _profileReadWriteDataService;

  /**
   * Directory for the writable JSON files. getJsonLocalesDirectory replaces a tilde in it with the
   * user's home directory.
   */
  @Value("${i18n.json.path}")
  private String _localesPath;

  /**
   * Returns one entry per dynamic attribute of each activated entity type, keyed
   * "<attributeId>_<typeName>", holding the translated attribute name. Selection attributes with
   * values also get an entry keyed by the bare attribute id, which maps "<value>_<typeName>" to
   * the translated option label.
   */
  @Nonnull
  private Map<String, Object> entityDynamicAttributesTranslation(final Language language) {
    final Map<String, Object> result = new HashMap<>();
    final Iterable<EntityType> entities = _entityConfigService.getOrderedActivatedEntityTypes();
    for (final EntityType type : entities) {
      ImmutableList<DynamicAttributeConfig> attributes =
          _entityConfigService.getDynamicAttributesForType(type);
      if (!attributes.isEmpty()) {
        for (DynamicAttributeConfig attribute : attributes) {
          final DynamicAttributeId id = attribute.getId();
          String dimension = EntityTranslationUtil.getEntityTypeAttributesKeyPart(type, id);
          result.put(
              id.getId() + "_" + type.getName(),
              _i18nService
                  .createProxy(DynamicEntityAttributesMessages.class, dimension, language.toString())
                  .name(id));

          final Input input = attribute.getInput();
          if (input instanceof SelectionInput) {
            final SelectionInput selection = (SelectionInput) input;
            if (!selection.getValues().isEmpty()) {
              ImmutableMap.Builder<String, Object> selectBuilder = ImmutableMap.builder();
              // The bare-id key carries no type name, so an attribute id that appears on several
              // types reuses the options map built for the earlier type. For example, "color" on
              // types "car" and "bike" ends as {"red_car": ..., "red_bike": ...}.
              final Object previousValues = result.get(id.getId());
              if (previousValues instanceof Map) {
                selectBuilder.putAll((Map) previousValues);
              }
              for (final String value : selection.getValues()) {
                selectBuilder.put(
                    value + "_" + type.getName(),
                    _i18nService
                        .createProxy(
                            SelectOptionMessage.class,
                            EntityTranslationUtil.getDynamicOptionTranslationKey(
                                type, id, value),
                            language.toString())
                        .name(value));
              }
              // Replaces the earlier options map with the combined one, so the options of every
              // type are kept under the single id key.
              result.put(id.getId(), selectBuilder.build());
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Maps each term of the person roles book to its wording in the given language.
   */
  @Nonnull
  private Map<String, Object> rolesTranslation(final Language language) {
    ImmutableMap.Builder<String, Object> translatedTerms = ImmutableMap.builder();

    MultiLangBook rolesTranslation = _personService.getRolesTranslation();
    for (final String term : rolesTranslation.getAllTerms()) {
      translatedTerms.put(term, rolesTranslation.getI18n(term).getFor(language));
    }

    return translatedTerms.build();
  }

  /**
   * Keys each status available to an activated entity type as "<statusName>_<typeName>", so equal
   * status names on different types stay apart.
   */
  @Nonnull
  private Map<String, Object> entityStatusTranslation(final Language language) {
    ImmutableMap.Builder<String, Object> result = ImmutableMap.builder();

    final Iterable<EntityType> entityTypes = _entityConfigService.getOrderedActivatedEntityTypes();
    for (final EntityType type : entityTypes) {
      ImmutableSet<EntityStatus> status = _entityConfigService.getAvailableEntityStatus(type);
      for (final EntityStatus stat : status) {
        // The message dimension is built from both type and status, so each pair can carry its own
        // wording.
        String dimension = EntityTranslationUtil.getEntityTypeStatusKeyPart(type, stat);
        EntityStatusMessages statusMessages =
            _i18nService.createProxy(
                EntityStatusMessages.class, dimension, language.toString());
        final String key = stat.getName() + "_" + type.getName();
        result.put(key, statusMessages.name(stat.getName()));
      }
    }

    return result.build();
  }

  /**
   * Exposes fixed footer-page keys whose values come from the FooterpagesConstants message proxy
   * for the language.
   */
  @Nonnull
  private Map<String, Object> footerpagesTranslation(final Language language) {
    ImmutableMap.Builder<String, Object> result = ImmutableMap.builder();
    FooterpagesConstants constants =
        _i18nService.createProxy(FooterpagesConstants.class, language.toString());

    result.put("terms", constants.agb());
    result.put("privacy", constants.datenschutz());
    result.put("imprint", constants.impressum());
    result.put("help", constants.hilfe());
    result.put("press", constants.presse());
    result.put("about", constants.uebertoro());
    result.put("articlesOfAssociation", constants.articlesOfAssociation());

    return result.build();
  }

  /**
   * Exposes the legal agreement header and text under the fixed keys "termsHeader" and
   * "termsText".
   */
  @Nonnull
  private Map<String, Object> termsTranslation(final Language language) {
    ImmutableMap.Builder<String, Object> result = ImmutableMap.builder();
    BasicConstants constants =
        _i18nService.createProxy(BasicConstants.class, language.toString());

    result.put("termsHeader", constants.legalAgreementHeader());
    result.put("termsText", constants.legalAgreementText());

    return result.build();
  }

  /**
   * Serializes the getTranslation result as a JavaScript variable declaration. For example,
   * varName "i18n" gives "var i18n = {...};".
   */
  @Override
  public String getTranslationAsJavaScript(
      final List<String> languages,
      final List<String> namespaces,
      final boolean mergeNamespace,
      final String varName,
      final boolean addDefaultWording)
      throws JsonProcessingException {
    final Map<String, Object> translation =
        getTranslation(languages, namespaces, mergeNamespace, addDefaultWording);
    return "var " + varName + " = " + _jucoObjectMapper.writeValueAsString(translation) + ";";
  }

  /**
   * The result has the shape {mainLocale: {namespace: {key: value}}}. An empty language or
   * namespace list gives an empty mutable map. Languages that Language.FROM_STRING does not
   * recognize are skipped. "de-DE" and "de-AT" both collapse to "de", so the later one overwrites
   * the earlier with the same content.
   */
  @Override
  public Map<String, Object> getTranslation(
      final List<String> languages,
      final List<String> namespaces,
      final boolean mergeNamespace,
      final boolean addDefaultWording) {
    final Map<String, Object> result = new HashMap<>();
    if (namespaces.isEmpty() || languages.isEmpty()) {
      return result;
    }
    final String mainNamespace = namespaces.get(0);
    for (String language : languages) {
      String mainLocale = getMainLocale(language);
      Language lng = Language.FROM_STRING.apply(mainLocale);
      if (lng != null) {
        HashBasedTable<String, String, Object> translationNamespaces = HashBasedTable.create();
        // Namespaces are processed last to first, so when mergeNamespace puts everything into the
        // main namespace row, the first namespace's JSON merges last and wins on conflicting
        // leaves. For example, with [app, common], common's files are merged first and app's
        // override them.
        for (String namespace : ImmutableList.copyOf(namespaces).reverse()) {
          addNamespace(
              translationNamespaces,
              lng,
              namespace,
              mainNamespace,
              mergeNamespace,
              addDefaultWording);
        }
        // rowMap is the table's row view, so the generated wording and the JSON content both
        // appear nested under their namespace.
        result.put(mainLocale, translationNamespaces.rowMap());
      }
    }
    return result;
  }

  /**
   * Reduces each language from the I18nService to its main locale and drops unrecognized ones. The
   * set removes duplicates such as two regional variants of one language.
   */
  @Override
  public ImmutableSet<Language> getAvailableLanguages() {
    ImmutableSet.Builder<Language> builder = ImmutableSet.builder();
    for (String language : _i18nService.getAvailableLanguages()) {
      final Language lng = Language.FROM_STRING.apply(getMainLocale(language));
      if (lng != null) {
        builder.add(lng);
      }
    }
    return builder.build();
  }

  /**
   * For each language row of the table, the existing disk file is read, the given values are
   * merged over it, and the whole file is rewritten as pretty-printed JSON.
   */
  @Override
  public void updateJsonTranslationForNamespace(
      final Table<Language, String, Object> translations, final String namespace)
      throws IOException {
    File localesPath = getJsonLocalesDirectory();
    // mkdirs runs only when the directory is missing. Its failure stops the update before any file
    // is written.
    if (!localesPath.exists() && !localesPath.mkdirs()) {
      throw new FileNotFoundException(
          "i18n - can't create custom locales directory: " + localesPath.getAbsolutePath());
    }
    for (final Map.Entry<Language, Map<String, Object>> entry :
        translations.rowMap().entrySet()) {
      String jsonFileName = getJsonFileName(namespace, entry.getKey());
      // A missing, unreadable or unparsable file comes back as an empty map, so in that case the
      // rewritten file holds only the given values.
      final Map<String, Object> translation = readJsonFromFile(jsonFileName);
      mergeIntoDestination(entry.getValue(), translation);
      _jucoObjectMapper
          .writer(new DefaultPrettyPrinter())
          .writeValue(getJsonFile(jsonFileName), translation);
    }
  }

  /**
   * With mergeNamespace set, every namespace writes into the main namespace row. Otherwise each
   * namespace writes into its own row. Connect wording and JSON files are still chosen by the
   * source namespace name.
   */
  private void addNamespace(
      final HashBasedTable<String, String, Object> destination,
      final Language language,
      final String namespace,
      final String mainNamespace,
      final boolean mergeNamespace,
      final boolean addDefaultWording) {
    String usedNamespace = mergeNamespace ? mainNamespace : namespace;
    // Generated default wording is only added while processing the main namespace. Because of the
    // reverse order in getTranslation, that is the last pass, and these put calls replace whole
    // cells before the main JSON merges over them.
    if (addDefaultWording && namespace.equals(mainNamespace)) {
      ImmutableMap.Builder<String, Object> dynamicTranslationBuilder = ImmutableMap.builder();
      dynamicTranslationBuilder.put("entity", entityDynamicAttributesTranslation(language));
      destination.put(usedNamespace, "dynamicAttributes", dynamicTranslationBuilder.build());
      destination.put(usedNamespace, "roles", rolesTranslation(language));
      destination.put(usedNamespace, "footerPages", footerpagesTranslation(language));
      destination.put(usedNamespace, "terms", termsTranslation(language));
    }
    addConnectWording(destination, language, namespace, usedNamespace);

    // HashBasedTable's row view writes through, so merging into it updates the table itself.
    addJsonResources(namespace, language, destination.row(usedNamespace));
  }

  /**
   * Merges three layers in rising priority: classpath fallback, classpath, then the disk file. A
   * later layer replaces leaf values of an earlier one and merges into its nested maps.
   */
  private void addJsonResources(
      final String namespace, final Language language, final Map<String, Object> destination) {
    String jsonFileName = getJsonFileName(namespace, language);
    mergeIntoDestination(readJsonFromClasspath("locales/fallback", jsonFileName), destination);
    mergeIntoDestination(readJsonFromClasspath("locales", jsonFileName), destination);
    mergeIntoDestination(readJsonFromFile(jsonFileName), destination);
  }

  /**
   * Lists the candidate sources for each namespace and available language in the same order that
   * addJsonResources reads them. A classpath URL is null when the resource is absent and is
   * filtered out. The file URL is built from the path whether or not the file exists.
   */
  @Override
  public ImmutableList<URL> getResourceURLs(final List<String> namespaces) {
    List<URL> optionalResultList = new ArrayList<>();
    for (String namespace : namespaces) {
      for (Language language : getAvailableLanguages()) {
        String jsonFileName = getJsonFileName(namespace, language);
        optionalResultList.add(getJsonClasspathResourceURL("locales/fallback", jsonFileName));
        optionalResultList.add(getJsonClasspathResourceURL("locales", jsonFileName));
        optionalResultList.add(getJsonFileResourceURL(jsonFileName));
      }
    }
    return optionalResultList.stream()
        .filter(Objects::nonNull)
        .collect(ImmutableList.toImmutableList());
  }

  @Nonnull
  private File getJsonLocalesDirectory() {
    return new File(Filenames.replaceTildeByUserHome(_localesPath));
  }

  @Nonnull
  private String getJsonFileName(final String namespace, final Language language) {
    // For example, namespace "common" with a language printing as "de" gives "common_de.json".
    return namespace + "_" + language + ".json";
  }

  @Nonnull
  private File getJsonFile(final String jsonFileName) {
    return new File(getJsonLocalesDirectory(), jsonFileName);
  }

  @CheckForNull
  private URL getJsonFileResourceURL(final String jsonFileName) {
    // A MalformedURLException is logged and reported as null, which getResourceURLs then filters
    // out.
    try {
      return getJsonFile(jsonFileName).toURI().toURL();
    } catch (MalformedURLException e) {
      LOG.error("file url of " + jsonFileName + " is invalid", e);
      return null;
    }
  }

  @CheckForNull
  private URL getJsonClasspathResourceURL(final String path, final String jsonFileName) {
    String resourceName = path + "/" + jsonFileName;
    return getClass().getClassLoader().getResource(resourceName);
  }

  /**
   * Returns the parsed file, or a new mutable empty map when the file is missing, is not a regular
   * file, is not readable, or fails to load. The map must be mutable because
   * updateJsonTranslationForNamespace merges into it.
   */
  @Nonnull
  private Map<String, Object> readJsonFromFile(final String jsonFileName) {
    File jsonFile = getJsonFile(jsonFileName);
    if (!jsonFile.exists()) {
      LOG.debug("i18n file:" + jsonFile.getAbsolutePath() + " not found!");
    } else if (!jsonFile.isFile()) {
      LOG.debug("i18n file:" + jsonFile.getAbsolutePath() + " is no file!");
    } else if (jsonFile.canRead()) {
      // Parse errors are logged at error level and other I/O failures at warn level. Both fall
      // through to the empty map.
      try {
        return _jucoObjectMapper.readValue(jsonFile, Map.class);
      } catch (JsonProcessingException e) {
        LOG.error("i18n file:" + jsonFile.getAbsolutePath() + " has unreadable content!", e);
      } catch (IOException e) {
        LOG.warn("i18n file:" + jsonFile.getAbsolutePath() + " can't be loaded!", e);
      }
    } else {
      LOG.debug("i18n file:" + jsonFile.getAbsolutePath() + " is not readable!");
    }

    return Maps.newHashMap();
  }

  /**
   * Uses the same fallback rule as readJsonFromFile: an absent resource or one that fails to load
   * gives a new empty mutable map.
   */
  @Nonnull
  private Map<String, Object> readJsonFromClasspath(
      final String path, final String jsonFileName) {
    URL jsonResource = getJsonClasspathResourceURL(path, jsonFileName);
    try {
      if (jsonResource != null) {
        return _jucoObjectMapper.readValue(jsonResource, Map.class);
      }
    } catch (JsonProcessingException e) {
      LOG.error(
          "i18n classpath resource:" + path + "/" + jsonFileName + " has unreadable content!", e);
    } catch (IOException e) {
      LOG.warn(
          "i18n classpath resource:" + path + "/" + jsonFileName + " can't be loaded!", e);
    }
    return Maps.newHashMap();
  }

  /**
   * Adds wording generated for specific namespace names. Most cases store a map under one key of
   * the destination row, but the profile attributes case copies its translations straight into the
   * row. Any other namespace name adds nothing.
   */
  @SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "default case breaks a lot of tests")
  private void addConnectWording(
      final HashBasedTable<String, String, Object> destination,
      final Language language,
      final String srcNamespace,
      final String destNamespace) {
    switch (srcNamespace) {
      case CONNECT_ENTITY_ATTRIBUTES:
        {
          destination.put(
              destNamespace, "entityAttributes", entityDynamicAttributesTranslation(language));
          break;
        }
      case CONNECT_PERSON_ROLES:
        {
          destination.put(destNamespace, "personRoles", rolesTranslation(language));
          break;
        }
      case CONNECT_ENTITY_STATUS:
        {
          destination.put(destNamespace, "entityStatus", entityStatusTranslation(language));
          break;
        }
      case PROFILE_ATTRIBUTES_DEFAULT:
        destination.row(destNamespace).putAll(_profileService.getProfileAttributesDefaultTranslations());
        break;
      case SEARCH_FILTERS:
        {
          destination.put(destNamespace, "searchFilters", dynamicSearchFiltersTranslations());
          break;
        }
    }
  }

  /**
   * Builds filter labels only for profile attributes marked as FACET search attributes. The values
   * are i18next nesting references into the profileAttribute keys, not final text. The whole map
   * is returned under the key "filter".
   */
  @Nonnull
  private Map<String, Object> dynamicSearchFiltersTranslations() {
    Map<String, String> result = new HashMap<>();
    final String profileAttributeFilterNameKey = "profileAttributeFilterName";
    final String profileAttributeOptionNameKey = "profileAttributeOptionName";
    final ProfileAttributesConfiguration config =
        _profileReadWriteDataService.getAttributesConfiguration();
    for (ProfileSectionConfiguration section : config.getSections()) {
      for (ProfileAttributeConfiguration attribute : section.getAttributes()) {
        if (attribute.getSearchable() == ProfileAttributeSearchType.FACET) {
          result.put(
              profileAttributeFilterNameKey + "_" + attribute.getName(),
              "$t(profileAttribute." + attribute.getName() + ")");
          // add attributes values if present
          ImmutableList<String> values = attribute.getValues();
          if (!CollectionUtil.isEmpty(values)) {
            for (String value : values) {
              // The option key is lowercased but the reference keeps the original case. For
              // example, "Berlin" gives "profileAttributeOptionName_berlin" →
              // "$t(profileAttribute.Berlin)". Equal lowercased values from different attributes
              // share one key.
              result.put(
                  profileAttributeOptionNameKey + "_" + value.toLowerCase(),
                  "$t(profileAttribute." + value + ")");
            }
          }
        }
      }
    }
    return ImmutableMap.of("filter", result);
  }

  /**
   * Mutates destination in place. A null merge result is skipped, so a null value in translation
   * never erases an existing entry.
   */
  private static void mergeIntoDestination(
      final Map<String, Object> translation, final Map<String, Object> destination) {
    for (final Map.Entry<String, Object> entry : translation.entrySet()) {
      final Object oldValues = destination.get(entry.getKey());
      final Object merged = mergeValues(oldValues, entry.getValue());
      if (merged != null) {
        destination.put(entry.getKey(), merged);
      }
    }
  }

  /**
   * Returns newValues unless both sides are maps, in which case it merges recursively into a
   * LinkedHashMap copy of the old map, leaving the original old map unchanged. For example, old
   * {a:1, b:{x:1}} and new {b:{y:2}, c:3} give {a:1, b:{x:1, y:2}, c:3}.
   */
  @CheckForNull
  private static Object mergeValues(final @Nullable Object oldValues, final @Nullable Object newValues) {
    // With no old value, the new one is taken as is, even when it is null.
    if (oldValues == null) {
      return newValues;
    }
    if (newValues instanceof Map) {
      final Map<String, Object> newValuesMap = (Map<String, Object>) newValues;
      if (oldValues instanceof Map) {
        final Map<String, Object> oldValuesMap = Maps.newLinkedHashMap((Map<String, Object>) oldValues);
        for (final Map.Entry<String, Object> entry : newValuesMap.entrySet()) {
          final Object oldSubValues = oldValuesMap.get(entry.getKey());
          final Object merged = mergeValues(oldSubValues, entry.getValue());
          if (merged != null) {
            oldValuesMap.put(entry.getKey(), merged);
          }
        }
        return oldValuesMap;
      }
    }
    // A non-map value on either side means the new value replaces the old one. A null new value
    // against an existing old value returns null, and the callers then keep the old value.
    return newValues;
  }

  // Strips everything from the first "-" on, e.g. "de-DE" becomes "de"
  @Nonnull
  private static String getMainLocale(final String language) {
    // A string without "-" is returned whole. Other separators are not split, so "de_DE" stays
    // unchanged and may then fail Language.FROM_STRING.
    return language.split("-")[0];
  }
}
