/*
 * Assembles a HostPropertiesBean with the host-wide client settings for one locale. The data comes
 * from the injected settings, config, entity-config, person and profile services.
 * getHostPropertiesByLocale copies scalar settings straight across. It then builds one
 * ClientEntityConfigBean per ordered entity type, with a ParentEntityConfig for every possible
 * parent type, through createClientEntityConfig and createParentEntityConfig. Finally it adds
 * locale-dependent profile attribute facets and badge translations, both built by
 * translateI18nKeys from a single translation map. Apart from the injected services the class
 * holds no state, so each call builds a new bean from current service values.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.business.HostPropertiesLoader;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.shared.model.ClientEntityConfigBean;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.searchnew.shared.model.TranslatedProfileAttributeFacet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose only fields are final service references set once by the constructor, so
 * concurrent calls share nothing mutable here.
 */
@Service
@ParametersAreNonnullByDefault
public class HostPropertiesLoaderImpl implements HostPropertiesLoader {

  /**
   * 250 * 1024 * 1024 = 262,144,000 bytes, which still fits in int before widening to long. It is
   * sent to the client as the maximum image size.
   */
  private static final long MAX_FILE_SIZE_IN_BYTES = 250 * 1024
      * 1024;

  private final Settings _settings;

  private final PersonService _personService;

  private final PersonRoleService _personRoleService;

  private final ServerUrlUtil _serverUrlUtil;

  private final EntityConfigService _entityConfigService;

  private final ConfigService _configService;

  private final ProfileConfigService _profileConfigService;

  private final ProfileReadDataService _profileReadDataService;

  private final ProfileAttributeTranslationService _profileAttributeTranslationService;

  /**
   * Constructor injection. Every dependency is stored as given and never reassigned.
   */
  @Autowired
  public HostPropertiesLoaderImpl(final Settings settings,
      final PersonService personService,
      final PersonRoleService personRoleService,
      final ServerUrlUtil serverUrlUtil,
      final EntityConfigService entityConfigService,
      final ConfigService configService,
      final ProfileConfigService profileConfigService,
      final ProfileReadDataService profileReadDataService,
      final ProfileAttributeTranslationService profileAttributeTranslationService) {
    _settings = settings;
    _personService = personService;
    _personRoleService = personRoleService;
    _serverUrlUtil = serverUrlUtil;
    _entityConfigService = entityConfigService;
    _configService = configService;
    _profileConfigService = profileConfigService;
    _profileReadDataService = profileReadDataService;
    _profileAttributeTranslationService = profileAttributeTranslationService;
  }

  @Override
  public HostPropertiesBean getHostPropertiesByLocale(final String locale) {
    final HostPropertiesBean hostPropertiesBean = new HostPropertiesBean();
    hostPropertiesBean.setDomain(_serverUrlUtil.getSystemDomain());
    hostPropertiesBean.setProtocol(_serverUrlUtil.getSystemProtocol());
    hostPropertiesBean.setMaxImageSize(MAX_FILE_SIZE_IN_BYTES);
    hostPropertiesBean.setMaxImageDimensions(Settings.MAX_IMAGE_DIMENSIONS);
    hostPropertiesBean.setSystemMaxDateYear(_settings.getSystemMaxDateYear());
    hostPropertiesBean.setSystemMinDateYear(_settings.getSystemMinDateYear());
    hostPropertiesBean.setCollapseToRestrictingFilters(_settings.isCollapseToRestrictingFilters());
    hostPropertiesBean.setAlwaysShowSearchContextFilter(_settings.isAlwaysShowSearchContextFilter()
    );
    hostPropertiesBean.setAdditionalTermsAcceptanceRequired(_settings.isAdditionalTermsAcceptanceRequired()
    );
    hostPropertiesBean.setTermsAcceptanceRequired(_settings.isTermsAcceptanceRequired());
    hostPropertiesBean.setActivationViaOptInEnabled(_settings.isActivationViaOptInEnabled());
    hostPropertiesBean.setGoogleAnalyticsAccount(_settings.getGoogleAnalyticsAccount());
    hostPropertiesBean.setTestingSystem(_settings.isClientLoggingEnable());
    hostPropertiesBean.setPersonRolesTranslation(convertPersonRolesTranslation(locale));
    hostPropertiesBean.setSocialAppStartToken(_configService.getSocialAppStartToken());
    hostPropertiesBean.setMaxDirectMessageLength(_settings.getMaxDirectMessageLength());
    hostPropertiesBean.setSearchContextShown(_settings.getSearchContextShown());

    hostPropertiesBean.setShowFooterPageAboutInSameWindow(_settings.isShowFooterPageAboutInSameWindow());
    hostPropertiesBean.setShowFooterPageDataProtectionInSameWindow(_settings.isShowFooterPageDataProtectionInSameWindow());
    hostPropertiesBean.setShowFooterPageHelpInSameWindow(_settings.isShowFooterPageHelpInSameWindow());
    hostPropertiesBean.setShowFooterPageImprintInSameWindow(_settings.isShowFooterPageImprintInSameWindow());
    hostPropertiesBean.setShowFooterPageArticleOfAssociationInSameWindow(_settings.isShowFooterPageArticleOfAssociationInSameWindow()
    );
    hostPropertiesBean.setShowFooterPagePressInSameWindow(_settings.isShowFooterPagePressInSameWindow()
    );
    hostPropertiesBean.setShowFooterPageTermsInSameWindow(_settings.isShowFooterPageTermsInSameWindow()
    );

    hostPropertiesBean.setPasswordResetEnabled(_settings.isPasswordResetEnabled());
    hostPropertiesBean.setModificationRestrictedPersonFields(_settings.getModificationRestrictedPersonFields());
    hostPropertiesBean.setHiddenPersonFields(_settings.getHiddenPersonFields());
    hostPropertiesBean.setOrdinaryUsersMayInviteMembers(_settings.isOrdinaryUsersMayInviteMembers());
    hostPropertiesBean.setVisibleRoleNames(_personRoleService.getVisibleRoleNames());
    hostPropertiesBean.setFavIconUrl(_settings.getFavIconUrl());
    // Only the shown flag of the birthday setting reaches the client, not the setting object
    // itself.
    hostPropertiesBean.setShowBirthdaysOnStartPage(_settings.getShowBirthdaysOnStartPage().isShown());
    // Holds only the activated types. The client entity config on the next line instead covers
    // every ordered type, each carrying its own activated flag.
    hostPropertiesBean.setActiveOrderedEntityTypes(getActiveOrderedEntityTypes());
    hostPropertiesBean.setClientEntityConfig(getClientEntityConfig());
    hostPropertiesBean.setWorkstreamReadConfig(_settings.getWorkstreamReadConfig());
    hostPropertiesBean.setWorkstreamMessageDisplayedLength(_configService.getWorkstreamMessageDisplayedLength());
    hostPropertiesBean.setCommentsDisplayedLength(_configService.getCommentsDisplayedLength());
    hostPropertiesBean.setNotificationMessageDisplayedLength(_configService.getNotificationMessageDisplayedLength());
    hostPropertiesBean.setCopyAddressIconActivated(_configService.isCopyAddressIconActivated());
    hostPropertiesBean.setUseExternalSearchProvider(_configService.useExternalSearchProvider());
    hostPropertiesBean.setAllWorkstreamFilters(_configService.getAllWorkstreamFilterIds());
    hostPropertiesBean.setWorkstreamMessageImagePresentationType(_profileConfigService.getWorkstreamMessageImagePresentationType());
    hostPropertiesBean.setOrdinaryUsersMayRecommendToMembers(_settings.isOrdinaryUsersMayRecommendToMembers());
    hostPropertiesBean.setSearchTextBoxFilters(_configService.getSearchTextBoxFilters());
    hostPropertiesBean.setTagsForDocumentsEnabled(_configService.isTagsForDocumentsEnabled());
    hostPropertiesBean.setPrintPdfVisible(_configService.isJucoPrintButtonVisible());
    hostPropertiesBean.setHeaderCalendarEntityType(_configService.getHeaderCalendarEntityType());
    hostPropertiesBean.setHeaderCalendarIconEnabled(_configService.isHeaderCalendarIconEnabled());
    hostPropertiesBean.setShowIcons(_settings.showIcons());
    hostPropertiesBean.setDefaultEntityId(_settings.getDefaultEntityId());
    hostPropertiesBean.setEditorToolbar(_configService.getEditorToolbar());
    hostPropertiesBean.setShowPinnedWorkstreamOnStartpage(_configService.isShowPinnedWorkstreamOnStartpage());
    hostPropertiesBean.setLearnToRankEnabled(_settings.getLearnToRankEnabled());
    hostPropertiesBean.setNewAccountSettingsEnabled(_settings.newAccountSettingsEnabled());
    hostPropertiesBean.setNextSearchEnabled(_settings.nextSearchEnabled());
    // Sets both the profile attribute facets and the badge field translation, using the same
    // locale as the roles translation.
    addProfileAttributeTranslations(hostPropertiesBean, locale);
    return hostPropertiesBean;
  }

  @Nonnull
  private PersonRolesClientTranslation convertPersonRolesTranslation(final String locale) {
    return _personService.getRolesTranslation(locale);
  }

  @Nonnull
  private ImmutableSet<EntityType> getActiveOrderedEntityTypes() {
    // Filters with the predicate from entityTypeActivated(). toSet returns an ImmutableSet, which
    // keeps the iteration order of the ordered list while dropping any repeats.
    final ImmutableList<EntityType> orderedEntityTypes = _entityConfigService.getOrderedEntityTypes().asList();
    return FluentIterable.from(orderedEntityTypes)
      .filter(_entityConfigService.entityTypeActivated())
      .toSet();
  }

  @Nonnull
  private ImmutableMap<EntityType, ClientEntityConfigBean> getClientEntityConfig() {
    // ImmutableMap.Builder keeps insertion order, so the map follows the configured type order.
    // build() throws IllegalArgumentException if the same type were put twice, so each type must
    // appear once in the ordered types.
    final ImmutableMap.Builder<EntityType, ClientEntityConfigBean> clientEntityConfigBeans = ImmutableMap.builder();
    final ImmutableList<EntityType> orderedEntityTypes = _entityConfigService.getOrderedEntityTypes().asList();
    for (final EntityType entityType : orderedEntityTypes) {
      clientEntityConfigBeans.put(entityType, createClientEntityConfig(entityType));
    }
    return clientEntityConfigBeans.build();
  }

  @Nonnull
  private ClientEntityConfigBean createClientEntityConfig(final EntityType entityType) {
    final ClientEntityConfigBean result = new ClientEntityConfigBean();
    result.setAllowedEntityChildTypes(_entityConfigService.getAllowedChildrenType(entityType));
    result.setAvailableRuleAuthNames(_entityConfigService.getAllAvailableRuleAuthNames(entityType));
    // gather parent config values!
    for (final EntityType parentType : _entityConfigService.getOrderedEntityTypes()) {
      // Every ordered type, including entityType itself, gets a parent entry. With 3 types this
      // makes 3 entries per type and 9 ParentEntityConfig objects overall, each needing six
      // service calls.
      result.addParentEntityConfig(createParentEntityConfig(parentType, entityType));
    }

    result.setDurationTimeOption(_entityConfigService.getDurationTimeOption(entityType));
    result.setClosingDateActivated(_entityConfigService.closingDateActivated(entityType));
    result.setFreetextLocationActivated(_entityConfigService.freetextLocationActivated(entityType));
    result.setParentEntityRequired(_entityConfigService.linkedEntityRequired(entityType));
    result.setNotifyMemberOnLocationChangeActivated(_entityConfigService.notifyMemberOnLocationChangeActivated(entityType));
    result.setNotifyMemberOnDurationTimeChangeActivated(_entityConfigService.notifyMemberOnDurationTimeChangeActivated(entityType));
    result.setUseTypeAhedForReviewerSelection(_entityConfigService.releaseUseTypeAheadForReviewerSelection(entityType));
    result.setLogoActivated(_entityConfigService.logoActivated(entityType));
    result.setIconActivated(_entityConfigService.iconActivated(entityType));
    result.setEntityTypeActivated(_entityConfigService.entityTypeActivated(entityType));
    result.setDisplayJoinChildPopupOnJoinEntity(_entityConfigService.displayJoinChildPopupOnJoinEntity(entityType));
    result.setShowOptionAggregateWorkstream(_entityConfigService.showOptionAggregateWorkstream(entityType));
    result.setDefaultAggregateWorkstream(_entityConfigService.defaultAggregateWorkstream(entityType));
    result.setShowOptionStreamWorkstreamToParents(_entityConfigService.showOptionStreamWorkstreamToParents(entityType));
    result.setDefaultStreamWorkstreamToParents(_entityConfigService.defaultStreamWorkstreamToParents(entityType));
    result.setShowNumberOfSubscribers(_entityConfigService.showNumberOfSubscribers(entityType));
    result.setShowDescriptionInSearchBadge(_entityConfigService.showDescriptionInSearchBadge(entityType));
    result.setTeaserLeft(_entityConfigService.teaserLeft(entityType));
    result.setTeaserCenter(_entityConfigService.teaserCenter(entityType));
    result.setTeaserRight(_entityConfigService.teaserRight(entityType));
    result.setIcon(_entityConfigService.icon(entityType));
    result.setTagsEnabled(_entityConfigService.tagsEnabled(entityType));
    result.setEnableBrowserSearch(_entityConfigService.enableBrowserSearch(entityType));
    result.setAddContentButtonEnabled(_entityConfigService.isAddContentButtonEnabled(entityType));
    result.setDynamicAttributesConfig(_entityConfigService.getDynamicAttributesForType(entityType));
    result.setSuggestParentsForTypes(_entityConfigService.getSuggestParentsForTypes(entityType));
    result.setAuthorChangeableOnRelease(_entityConfigService.isAuthorChangeableOnRelease(entityType));
    result.setReviewersMandatoryForRelease(_entityConfigService.isReviewMandatoryForRelease(entityType));
    result.setReleaseProcessMandatory(_entityConfigService.releaseProcessMandatory(entityType));
    result.setReleaseActivationDateVisibility(_entityConfigService.getReleaseActivationDateVisibility(entityType));
    result.setReleaseExpirationDateVisibility(_entityConfigService.getReleaseExpirationDateVisibility(entityType));
    result.setReleaseVersionTypeVisibility(_entityConfigService.getReleaseVersionTypeVisibility(entityType));
    result.setReleaseChangeMessageVisibility(_entityConfigService.getReleaseChangeMessageVisibility(entityType));
    result.setReleaseCommentForReviewerVisibility(_entityConfigService.getReleaseCommentForReviewerVisibility(entityType));
    result.setVisibleParentAssignmentTypes(_entityConfigService.getVisibleParentAssignmentTypes(entityType));
    result.setCheckEntityDuplicateName(_entityConfigService.isCheckEntityDuplicateName(entityType));
    result.setEntityNamePreset(_entityConfigService.isEntityNamePreset(entityType));
    // Only the reviewer range of the version release reviewer config is sent to the client.
    result.setVersionReviewerRange(_entityConfigService.getVersionReleaseReviewerConfig(entityType).getReviewerRange());
    result.setShowArchiveSearchFilter(_entityConfigService.showArchiveSearchFilter(entityType));
    result.setShowEntityStatusSearchFilter(_entityConfigService.showEntityStatusSearchFilter(entityType));
    result.setWorkstreamMessageImagePresentationType(_entityConfigService.getWorkstreamMessageImagePresentationType(entityType));
    result.setShowSaveButton(_entityConfigService.showSaveButton(entityType));
    result.setEntityMemberWorkflow(_entityConfigService.getEntityMemberWorkflow(entityType));
    // Groups the available statuses by the IS_ARCHIVED predicate into a multimap keyed by Boolean,
    // then maps each status to its id. transformValues returns a lazy view, so copyOf materialises
    // it. For example, archived A plus active B and C gives {true=[idA], false=[idB, idC]}. A key
    // is absent when no status falls in that group.
    result.setEntityStatusByArchiveFlag(ImmutableSetMultimap.copyOf(Multimaps.transformValues(FluentIterable.from(_entityConfigService.getAvailableEntityStatus(
      entityType)).index(Functions.forPredicate(EntityStatus.IS_ARCHIVED)), Identifiables.toId())));
    result.setHierarchyFilterTypes(_entityConfigService.getHierarchyFilterTypes(entityType));
    result.setEntityTabOrder(_entityConfigService.getEntityTabOrderForEntityType(entityType));
    result.setNavigatorSortType(_entityConfigService.getNavigatorSortType(entityType));
    result.setNavigatorSearchable(_entityConfigService.isNavigatorSearchable(entityType));
    result.setRedirectToSurveyOnNewMemberEnabled(_entityConfigService.isRedirectToSurveyOnNewMemberEnabled(entityType));
    return result;
  }

  @Nonnull
  private ParentEntityConfig createParentEntityConfig(final EntityType parentType, final EntityType childType) {
    // The constructor arguments are positional: min count, max count, then admin-inherit
    // enabled/default and member-inherit enabled/default, all for the parentType to childType
    // pair. Swapping calls here would silently mix up the values.
    return new ParentEntityConfig(parentType,
      _entityConfigService.minParentCount(parentType, childType),
      _entityConfigService.maxParentCount(parentType, childType),
      _entityConfigService.inheritsAdminEnabled(parentType, childType),
      _entityConfigService.inheritsAdminDefaultValue(parentType, childType),
      _entityConfigService.inheritsMemberEnabled(parentType, childType),
      _entityConfigService.inheritsMemberDefaultValue(parentType, childType));
  }

  /**
   * Fetches the translation map and the attribute configurations once, and shares them between the
   * facet list and the badge translation so both use the same data.
   */
  private void addProfileAttributeTranslations(
      final HostPropertiesBean hostPropertiesBean,
      final String locale) {
    final ImmutableMap<String, String> i18nMap = _profileAttributeTranslationService.getProfileAttributeTranslations(locale);
    final ImmutableCollection<ProfileAttributeConfiguration> attrCfg = _profileReadDataService.getAttributesConfiguration()
      .getAllAttributeConfigurations();
    hostPropertiesBean.setProfileAttributeFacets(createProfileAttributeFacets(attrCfg, i18nMap));
    hostPropertiesBean.setProfileBadgeFieldTranslation(createProfileBadgeFieldTranslation(attrCfg, i18nMap));
  }

  @Nonnull
  private ImmutableList<TranslatedProfileAttributeFacet> createProfileAttributeFacets(
      final ImmutableCollection<ProfileAttributeConfiguration> attrCfg,
      final ImmutableMap<String, String> i18nMap) {
    final ImmutableList.Builder<TranslatedProfileAttributeFacet> builder = ImmutableList.builder();
    for (final ProfileAttributeConfiguration pac : attrCfg) {
      if (ProfileAttributeSearchType.isFacetable(pac)) {
        final String name = pac.getName();
        // Only a null lookup falls back to the raw name. An empty translation string is kept as
        // is, unlike in translateI18nKeys, which treats blank values as missing.
        final String i18nName = MoreObjects.firstNonNull(i18nMap.get(name), name);
        final ImmutableSet<String> i18nValueKeys = getI18nValueKeys(pac);
        // True only when the attribute contributes no value keys, meaning it is neither SELECT nor
        // CHECKRADIO or it has no value list. In those cases the client may search within the
        // selection.
        final boolean searchInSelectionSupported = CollectionUtil.isEmpty(i18nValueKeys);
        // The lookup uses the original value, but the result key is lowercased, and values without
        // a translation are dropped because the handler returns null. For example, values [Berlin,
        // Paris] with only Berlin translated to "Berlin (DE)" give {berlin=Berlin (DE)}. Two
        // values differing only in case that both translate would collide in the builder.
        final ImmutableMap<String, String> i18nValues = translateI18nKeys(i18nValueKeys, i18nMap, String::toLowerCase, fallback -> null);
        builder.add(new TranslatedProfileAttributeFacet(name, i18nName, i18nValues, searchInSelectionSupported));
      }
    }
    return builder.build();
  }

  @Nonnull
  private ImmutableMap<String, String> createProfileBadgeFieldTranslation(
      final ImmutableCollection<ProfileAttributeConfiguration> attrCfg,
      final ImmutableMap<String, String> i18nMap) {
    final ImmutableSet.Builder<String> i18nKeys = ImmutableSet.builder();
    for (final ProfileAttributeConfiguration pac : attrCfg) {
      final ProfileAttributeSearchType searchType = pac.getSearchable();
      // Boolean.TRUE.equals treats a null visibility flag as false without unboxing.
      if (Boolean.TRUE.equals(pac.isVisibleOnBadge()) || searchType == ProfileAttributeSearchType.SEARCH || searchType == ProfileAttributeSearchType.FACET) {
        // The set builder removes duplicates, so a name that also occurs as a value of another
        // attribute is added once.
        i18nKeys.add(pac.getName());
      }
      if (Boolean.TRUE.equals(pac.isVisibleOnBadge())) {
        addI18nValueKeys(i18nKeys, pac);
      }
    }
    return translateI18nKeys(i18nKeys.build(), i18nMap, Functions.identity(), Functions.identity());
  }

  @Nonnull
  private ImmutableSet<String> getI18nValueKeys(final ProfileAttributeConfiguration pac) {
    final ImmutableSet.Builder<String> i18nValueKeys = ImmutableSet.builder();
    addI18nValueKeys(i18nValueKeys, pac);
    return i18nValueKeys.build();
  }

  @Nonnull
  private ImmutableMap<String, String> translateI18nKeys(
      final ImmutableSet<String> i18nKeys,
      final ImmutableMap<String, String> i18nMap,
      final Function<String, String> keyTransformer,
      final Function<String, String> valueNotFoundHandler) {
    final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
    for (final String i18nKey : i18nKeys) {
      final String i18nValue = i18nMap.get(i18nKey);
      final String key = keyTransformer.apply(i18nKey);
      final String value = (!StringUtil.isBlank(i18nValue)) ? i18nValue : valueNotFoundHandler.apply(i18nKey);
      // This null check is what lets a handler returning null remove untranslated entries instead
      // of storing nulls.
      if ((key != null) && (value != null)) {
        builder.put(key, value);
      }
    }
    return builder.build();
  }

  /**
   * Adds value keys for choice-type attributes only. Types without a case fall out of the switch
   * and add nothing.
   */
  private void addI18nValueKeys(final ImmutableSet.Builder<String> i18nKeys,
      final ProfileAttributeConfiguration pac) {
    switch (pac.getType()) {
      case CHECKRADIO:
        // fall through
      case SELECT:
        final ImmutableList<String> values = pac.getValues();
        // A missing value list contributes no keys, rather than failing in addAll.
        if (values != null) {
          i18nKeys.addAll(values);
        }

        break;
    }
  }

}
