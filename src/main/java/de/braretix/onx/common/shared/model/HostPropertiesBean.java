/*
 * Holds host-wide settings as a serializable set of fields, each read and written through a plain
 * getter and setter that store and return the value as given, with no checks, copies or derived
 * values. Callers fill an instance through the setters and read it back through the getters, so
 * any setting a reader relies on must be set first; apart from a few field initialisers, the class
 * supplies no defaults of its own. Collections are held as Guava immutable types, so their
 * contents cannot change through this bean once stored. Apart from toString, only
 * getClientEntityConfig(EntityType) does more than pass a field through: it looks up one entry in
 * the stored map.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.searchnew.shared.model.TranslatedProfileAttributeFacet;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HostPropertiesBean
implements Serializable {

    /**
     * Java serialization compares this id between the writer and the reader of a stream and
     * rejects a stream whose id differs, so the value must move with any incompatible change to
     * the fields below.
     */
    private static final long serialVersionUID = 3L;

    private String _domain;

    /**
     * Stored exactly as given; nothing here checks its format or combines it with the domain.
     */
    private String _protocol;

    private boolean _testingSystem;

    /**
     * A boxed Long, so it reads null until it is set, whereas primitive fields such as the image
     * dimensions below read 0 until they are set.
     */
    private Long _maxImageSize;

    /**
     * Primitive int, so a bean that never had it set reports 0; the setter accepts any int,
     * including zero and negative values.
     */
    private int _maxImageDimensions;

    /**
     * Boxed, so null means it was never set; nothing here compares it with the minimum year below,
     * so an inverted pair is stored as given.
     */
    private Integer _systemMaxDateYear;

    /**
     * Like the maximum year, this is null until it is set and is not checked against the other
     * bound.
     */
    private Integer _systemMinDateYear;

    private ImmutableSet<FilterType> _orderedFilterTypes;

    private boolean _collapseToRestrictingFilters;

    private boolean _alwaysShowSearchContextFilter;

     /**
      * Kept separate from the plain terms flag below; the two have independent setters and appear
      * as separate keys in toString.
      */
     private boolean _additionalTermsAcceptanceRequired;

    private boolean _termsAcceptanceRequired;

    private boolean _activationViaOptInEnabled;

    private String _googleAnalyticsAccount;

    /**
     * The only String field whose accessors are annotated as nullable, so readers must handle a
     * missing token.
     */
    private String _socialAppStartToken;

    /**
     * Primitive int read and written through setMaxDirectMessageLength and
     * getMaxDirectMessageLength; it is 0 on a bean where it was never set.
     */
    private int _maxDirectMessageLength;

    private boolean _searchContextShown;

    private boolean _showFooterPageArticleOfAssociationInSameWindow;

    private boolean _showFooterPageAboutInSameWindow;

    private boolean _showFooterPagePressInSameWindow;

    private boolean _showFooterPageImprintInSameWindow;

    private boolean _showFooterPageHelpInSameWindow;

    private boolean _showFooterPageDataProtectionInSameWindow;

    private boolean _showFooterPageTermsInSameWindow;

    /**
     * The accessors drop the "is" prefix (isPasswordResetEnabled, setPasswordResetEnabled), but
     * toString still prints the key as isPasswordResetEnabled.
     */
    private boolean _isPasswordResetEnabled;

    /**
     * An ImmutableList, so it keeps the order in which the names were given and may contain
     * duplicates, unlike the hidden-fields set below.
     */
    private ImmutableList<String> _modificationRestrictedPersonFields;

    /**
     * Guava's ImmutableSet iterates in insertion order and holds each name at most once.
     */
    private ImmutableSet<String> _hiddenPersonFields;

    private boolean _ordinaryUsersMayInviteMembers;

    private boolean _ordinaryUsersMayRecommendToMembers;

    private PersonRolesClientTranslation _personRolesTranslation;

    private ImmutableList<String> _visibleRoleNames;

    private String _favIconUrl;

    /**
     * Being an ImmutableSet, it keeps the order it was built in while ruling out duplicate entity
     * types; readers get that order back unchanged.
     */
    private ImmutableSet<EntityType> _activeOrderedEntityTypes;

    /**
     * Keyed by entity type; single lookups go through getClientEntityConfig(EntityType), which
     * needs this map to have been set first.
     */
    private ImmutableMap<EntityType, ClientEntityConfigBean> _clientEntityConfig;

    private boolean _showBirthdaysOnStartPage;

    private WorkstreamMessageImagePresentationType _workstreamMessageImagePresentationType;

    /**
     * Has no initialiser even though its getter is declared non-null, so the caller filling the
     * bean must set it before anyone reads it.
     */
    private ImmutableSet<WorkstreamFilterId> _allWorkstreamFilters;

    /**
     * Boxed, and its getter is declared non-null, so it must be set before it is read.
     */
    private Long _workstreamMessageDisplayedLength;

    /**
     * A primitive int, unlike the two boxed display lengths on either side, so it reads 0 rather
     * than null when unset.
     */
    private int _commentsDisplayedLength;

    private Long _notificationMessageDisplayedLength;

    private boolean _copyAddressIconActivated;

    private boolean _useExternalSearchProvider;

    private SearchTextBoxFilterListModel _searchTextBoxFilters;

    /**
     * Starts at DISABLED, so getWorkstreamReadConfig meets its non-null declaration on a fresh
     * bean; only an explicit setter call replaces it.
     */
    private WorkstreamReadConfig _workstreamReadConfig = WorkstreamReadConfig.DISABLED;

    private boolean _tagsForDocumentsEnabled;;

    private boolean _printPdfVisible;

    /**
     * No default value, yet its getter is declared non-null, so the caller filling the bean must
     * set it.
     */
    private EntityType _headerCalendarEntityType;

    private boolean _headerCalendarIconEnabled;

    private boolean _showIcons;;

    /**
     * Nullable on both its getter and setter, so a bean without a default entity is valid.
     */
    private EntityId _defaultEntityId;

    /**
     * Initialised so that the non-null getter already returns a String before any setter runs.
     */
    private String _editorToolbar = "";

    /**
     * Starts as an empty immutable list, so readers can iterate it without a null check before a
     * list has been set.
     */
    private ImmutableList<TranslatedProfileAttributeFacet> _profileAttributeFacets = ImmutableList.of();

    /**
     * Printed in full by toString, whereas most other collections are reduced to their size there.
     */
    private ImmutableMap<String, String> _profileBadgeFieldTranslation;

    private boolean _showPinnedWorkstreamOnStartpage;

    /**
     * Holds a toggle value object rather than a boolean, and its getter is declared non-null, so
     * it has to be set before it is read.
     */
    private LearnToRankToggleValue _learnToRankEnabled;

    /**
     * The explicit false matches the default a boolean field gets anyway.
     */
    private boolean _newAccountSettingsEnabled = false;

    private boolean _nextSearchEnabled;

    public String getDomain() {
        return _domain;
    }

    /**
     * Plain assignment; like every setter here, a later call simply overwrites the earlier value.
     */
    public void setDomain(final String domain) {
        _domain = domain;
    }

    public boolean isTestingSystem() {
        return _testingSystem;
    }

    public void setTestingSystem(final boolean testingSystem) {
        _testingSystem = testingSystem;
    }

    public Long getMaxImageSize() {
        return _maxImageSize;
    }

    public void setMaxImageSize(final Long maxImageSize) {
        _maxImageSize = maxImageSize;
    }

    public Integer getSystemMaxDateYear() {
        return _systemMaxDateYear;
    }

    public void setSystemMaxDateYear(final Integer systemMaxDateYear) {
        _systemMaxDateYear = systemMaxDateYear;
    }

    public Integer getSystemMinDateYear() {
        return _systemMinDateYear;
    }

    public void setSystemMinDateYear(final Integer systemMinDateYear) {
        _systemMinDateYear = systemMinDateYear;
    }

    public boolean isCollapseToRestrictingFilters() {
        return _collapseToRestrictingFilters;
    }

    public void setCollapseToRestrictingFilters(final boolean collapseToRestrictingFilters) {
        _collapseToRestrictingFilters = collapseToRestrictingFilters;
    }

    public boolean isAdditionalTermsAcceptanceRequired() {
        return _additionalTermsAcceptanceRequired;
    }

    public void setAdditionalTermsAcceptanceRequired(final boolean additionalTermsAcceptanceRequired) {
        _additionalTermsAcceptanceRequired = additionalTermsAcceptanceRequired;
    }

    public boolean isActivationViaOptInEnabled() {
        return _activationViaOptInEnabled;
    }

    public void setActivationViaOptInEnabled(final boolean activationViaOptInEnabled) {
        _activationViaOptInEnabled = activationViaOptInEnabled;
    }

    public String getGoogleAnalyticsAccount() {
        return _googleAnalyticsAccount;
    }

    public void setGoogleAnalyticsAccount(final String googleAnalyticsAccount) {
        _googleAnalyticsAccount = googleAnalyticsAccount;
    }

    @CheckForNull
    public String getSocialAppStartToken() {
        return _socialAppStartToken;
    }

    /**
     * Accepts null, which clears a token that was set earlier.
     */
    public void setSocialAppStartToken(@Nullable final String socialAppStartToken) {
        _socialAppStartToken = socialAppStartToken;
    }

    public int getMaxImageDimensions() {
        return _maxImageDimensions;
    }

    public void setMaxImageDimensions(final int maxImageDimensions) {
        // Stores the value without any range check; callers that need a positive limit must
        // enforce it themselves.
        _maxImageDimensions = maxImageDimensions;
    }

    public void setMaxDirectMessageLength(final int length) {
        _maxDirectMessageLength = length;
    }

    public int getMaxDirectMessageLength() {
        return _maxDirectMessageLength;
    }

    public boolean isSearchContextShown() {
        return _searchContextShown;
    }

    public void setSearchContextShown(final boolean searchContextShown) {
        _searchContextShown = searchContextShown;
    }

    public boolean isShowFooterPageArticleOfAssociationInSameWindow() {
        return _showFooterPageArticleOfAssociationInSameWindow;
    }

    public void setShowFooterPageArticleOfAssociationInSameWindow(final boolean val) {
        _showFooterPageArticleOfAssociationInSameWindow = val;
    }

    public boolean isShowFooterPageAboutInSameWindow() {
        return _showFooterPageAboutInSameWindow;
    }

    public void setShowFooterPageAboutInSameWindow(final boolean val) {
        _showFooterPageAboutInSameWindow = val;
    }

    public boolean isShowFooterPagePressInSameWindow() {
        return _showFooterPagePressInSameWindow;
    }

    public void setShowFooterPagePressInSameWindow(final boolean showFooterPagePressInSameWindow) {
        _showFooterPagePressInSameWindow = showFooterPagePressInSameWindow;
    }

    public boolean isShowFooterPageImprintInSameWindow() {
        return _showFooterPageImprintInSameWindow;
    }

    public void setShowFooterPageImprintInSameWindow(final boolean showFooterPageImprintInSameWindow) {
        _showFooterPageImprintInSameWindow = showFooterPageImprintInSameWindow;
    }

    public boolean isShowFooterPageHelpInSameWindow() {
        return _showFooterPageHelpInSameWindow;
    }

    public void setShowFooterPageHelpInSameWindow(final boolean showFooterPageHelpInSameWindow) {
        _showFooterPageHelpInSameWindow = showFooterPageHelpInSameWindow;
    }

    public boolean isShowFooterPageDataProtectionInSameWindow() {
        return _showFooterPageDataProtectionInSameWindow;
    }

    public void setShowFooterPageDataProtectionInSameWindow(final boolean showFooterPageDataProtectionInSameWindow) {
        _showFooterPageDataProtectionInSameWindow = showFooterPageDataProtectionInSameWindow;
    }

    public boolean isShowFooterPageTermsInSameWindow() {
        return _showFooterPageTermsInSameWindow;
    }

    public void setShowFooterPageTermsInSameWindow(final boolean showFooterPageTermsInSameWindow) {
        _showFooterPageTermsInSameWindow = showFooterPageTermsInSameWindow;
    }

    public String getProtocol() {
        return _protocol;
    }

    public void setProtocol(final String protocol) {
        _protocol = protocol;
    }

    public boolean isTermsAcceptanceRequired() {
        return _termsAcceptanceRequired;
    }

    public void setTermsAcceptanceRequired(final boolean termsAcceptanceRequired) {
        _termsAcceptanceRequired = termsAcceptanceRequired;
    }

    public boolean isPasswordResetEnabled() {
        return _isPasswordResetEnabled;
    }

    public void setPasswordResetEnabled(final boolean isPasswordResetEnabled) {
        _isPasswordResetEnabled = isPasswordResetEnabled;
    }

    public ImmutableList<String> getModificationRestrictedPersonFields() {
        return _modificationRestrictedPersonFields;
    }

    public void setModificationRestrictedPersonFields(final ImmutableList<String> modificationRestrictedPersonFields) {
        // Keeps the caller's list instance as it is; because the type is immutable, sharing that
        // instance cannot let the bean's contents change.
        _modificationRestrictedPersonFields = modificationRestrictedPersonFields;
    }

    public ImmutableSet<String> getHiddenPersonFields() {
        return _hiddenPersonFields;
    }

    public void setHiddenPersonFields(final ImmutableSet<String> hiddenPersonFields) {
        _hiddenPersonFields = hiddenPersonFields;
    }

    public boolean isOrdinaryUsersMayInviteMembers() {
        return _ordinaryUsersMayInviteMembers;
    }

    public void setOrdinaryUsersMayInviteMembers(final boolean ordinaryUsersMayInviteMembers) {
        _ordinaryUsersMayInviteMembers = ordinaryUsersMayInviteMembers;
    }

    public PersonRolesClientTranslation getPersonRolesTranslation() {
        return _personRolesTranslation;
    }

    public void setPersonRolesTranslation(final PersonRolesClientTranslation personRolesTranslation) {
        _personRolesTranslation = personRolesTranslation;
    }

    public ImmutableList<String> getVisibleRoleNames() {
        return _visibleRoleNames;
    }

    public void setVisibleRoleNames(final ImmutableList<String> visibleRoleNames) {
        _visibleRoleNames = visibleRoleNames;
    }

    public String getFavIconUrl() {
        return _favIconUrl;
    }

    public void setFavIconUrl(final String favIconUrl) {
        _favIconUrl = favIconUrl;
    }

    public ImmutableSet<EntityType> getActiveOrderedEntityTypes() {
        return _activeOrderedEntityTypes;
    }

    public void setActiveOrderedEntityTypes(final ImmutableSet<EntityType> activeOrderedEntityTypes) {
        // Whatever order the caller built the set in is the order getActiveOrderedEntityTypes
        // returns.
        _activeOrderedEntityTypes = activeOrderedEntityTypes;
    }

    public void setClientEntityConfig(final ImmutableMap<EntityType, ClientEntityConfigBean> clientEntityConfig) {
        // Replaces the whole map; getClientEntityConfig(EntityType) reads from whichever map was
        // stored last.
        _clientEntityConfig = clientEntityConfig;
    }

    public ImmutableMap<EntityType, ClientEntityConfigBean> getClientEntityConfig() {
        return _clientEntityConfig;
    }

    @CheckForNull
    public ClientEntityConfig getClientEntityConfig(final EntityType entityType) {
        return _clientEntityConfig.get(entityType);
    }

    public boolean isShowBirthdaysOnStartPage() {
        return _showBirthdaysOnStartPage;
    }

    public void setShowBirthdaysOnStartPage(final boolean showBirthdaysOnStartPage) {
        _showBirthdaysOnStartPage = showBirthdaysOnStartPage;
    }

    public void setWorkstreamMessageDisplayedLength(final Long workstreamMessageDisplayedLength) {
        _workstreamMessageDisplayedLength = workstreamMessageDisplayedLength;
    }

    /**
     * The non-null annotation is a promise to callers, not a check: if the setter never ran, this
     * returns null, and a caller that unboxes the result to long gets a NullPointerException.
     */
    @Nonnull
    public Long getWorkstreamMessageDisplayedLength() {
        return _workstreamMessageDisplayedLength;
    }

    public void setCommentsDisplayedLength(final int commentsDisplayedLength) {
        _commentsDisplayedLength = commentsDisplayedLength;
    }

    public int getCommentsDisplayedLength() {
        return _commentsDisplayedLength;
    }

    public void setNotificationMessageDisplayedLength(final Long notificationMessageDisplayedLength) {
        _notificationMessageDisplayedLength = notificationMessageDisplayedLength;
    }

    @Nonnull
    public Long getNotificationMessageDisplayedLength() {
        // Like the workstream length, this returns the boxed value unchanged, so the field must be
        // set before any caller unboxes it.
        return _notificationMessageDisplayedLength;
    }

    public boolean isCopyAddressIconActivated() {
        return _copyAddressIconActivated;
    }

    public void setCopyAddressIconActivated(boolean activated) {
        _copyAddressIconActivated = activated;
    }

    public boolean isUseExternalSearchProvider() {
        return _useExternalSearchProvider;
    }

    public void setUseExternalSearchProvider(final boolean useExternalSearchProvider) {
        _useExternalSearchProvider = useExternalSearchProvider;
    }

    @Nonnull
    public ImmutableSet<WorkstreamFilterId> getAllWorkstreamFilters() {
        // Returns the stored set itself; it is null until setAllWorkstreamFilters runs, despite
        // the annotation.
        return _allWorkstreamFilters;
    }

    public void setAllWorkstreamFilters(final ImmutableSet<WorkstreamFilterId> filters) {
        _allWorkstreamFilters = filters;
    }

    @Nonnull
    public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType() {
        // Declared non-null but backed by a field with no initialiser, so
        // setWorkstreamMessageImagePresentationType must run first.
        return _workstreamMessageImagePresentationType;
    }

    public void setWorkstreamMessageImagePresentationType(
        final WorkstreamMessageImagePresentationType workstreamMessageImagePresentationType) {
        _workstreamMessageImagePresentationType = workstreamMessageImagePresentationType;
    }

    public void setOrdinaryUsersMayRecommendToMembers(final boolean ordinaryUsersMayRecommendToMembers) {
        _ordinaryUsersMayRecommendToMembers = ordinaryUsersMayRecommendToMembers;
    }

    public boolean isOrdinaryUsersMayRecommendToMembers() {
        return _ordinaryUsersMayRecommendToMembers;
    }

    @Nonnull
    public SearchTextBoxFilterListModel getSearchTextBoxFilters() {
        // Declared non-null with no default, so setSearchTextBoxFilters must run before this is
        // read.
        return _searchTextBoxFilters;
    }

    public void setSearchTextBoxFilters(final SearchTextBoxFilterListModel searchTextBoxFilters) {
        _searchTextBoxFilters = searchTextBoxFilters;
    }

    @Nonnull
    public WorkstreamReadConfig getWorkstreamReadConfig() {
        // Non-null on a fresh bean because of the DISABLED initialiser; it stays that way as long
        // as no caller passes null to the setter.
        return _workstreamReadConfig;
    }

    public void setWorkstreamReadConfig(final WorkstreamReadConfig workstreamReadConfig) {
        // By the class-wide parameter contract, the argument must be non-null to keep the getter's
        // promise.
        _workstreamReadConfig = workstreamReadConfig;
    }

    public boolean isTagsForDocumentsEnabled() {
        return _tagsForDocumentsEnabled;
    }

    public void setTagsForDocumentsEnabled(final boolean enabled) {
        _tagsForDocumentsEnabled = enabled;
    }

    public boolean isPrintPdfVisible() {
        return _printPdfVisible;
    }

    public void setPrintPdfVisible(final boolean printPdfVisible) {
        _printPdfVisible = printPdfVisible;
    }

    public boolean isAlwaysShowSearchContextFilter() {
        return _alwaysShowSearchContextFilter;
    }

    public void setAlwaysShowSearchContextFilter(final boolean alwaysShowSearchContextFilter) {
        _alwaysShowSearchContextFilter = alwaysShowSearchContextFilter;
    }

    public boolean isHeaderCalendarIconEnabled() {
        return _headerCalendarIconEnabled;
    }

    public void setHeaderCalendarIconEnabled(boolean headerCalendarIconEnabled) {
        _headerCalendarIconEnabled = headerCalendarIconEnabled;
    }

    @Nonnull
    public EntityType getHeaderCalendarEntityType() {
        // Like other non-null getters without a default, this depends on the setter having been
        // called earlier.
        return _headerCalendarEntityType;
    }

    public void setHeaderCalendarEntityType(final EntityType headerCalendarEntityType) {
        _headerCalendarEntityType = headerCalendarEntityType;
    }

    @CheckForNull
    public EntityId getDefaultEntityId() {
        // Returns null when no default entity was set, or after setDefaultEntityId(null).
        return _defaultEntityId;
    }

    public void setDefaultEntityId(@Nullable final EntityId defaultEntityId) {
        _defaultEntityId = defaultEntityId;
    }

    public boolean isShowIcons() {
        return _showIcons;
    }

    public void setShowIcons(final boolean showIcons) {
        _showIcons = showIcons;
    }

    public void setProfileAttributeFacets(
        final ImmutableList<TranslatedProfileAttributeFacet> profileAttributeFacets) {
        _profileAttributeFacets = profileAttributeFacets;
    }

    @Nonnull
    public ImmutableList<TranslatedProfileAttributeFacet> getProfileAttributeFacets() {
        // Returns the empty list from the initialiser until a list is set, so the result is never
        // null unless null is explicitly stored.
        return _profileAttributeFacets;
    }

    @Nonnull
    public String getEditorToolbar() {
        // Returns the initial value until setEditorToolbar replaces it.
        return _editorToolbar;
    }

    public void setEditorToolbar(final String editorToolbar) {
        _editorToolbar = editorToolbar;
    }

    public void setProfileBadgeFieldTranslation(final ImmutableMap<String, String> badgeFieldTranslations) {
        _profileBadgeFieldTranslation = badgeFieldTranslations;
    }

    @Nonnull
    public ImmutableMap<String, String> getProfileBadgeFieldTranslation() {
        // Null until setProfileBadgeFieldTranslation runs, despite the non-null annotation,
        // because the field has no initialiser.
        return _profileBadgeFieldTranslation;
    }

    public boolean isShowPinnedWorkstreamOnStartpage() {
        return _showPinnedWorkstreamOnStartpage;
    }

    public void setShowPinnedWorkstreamOnStartpage(final boolean showPinnedWorkstreamOnStartpage) {
        _showPinnedWorkstreamOnStartpage = showPinnedWorkstreamOnStartpage;
    }

    @Nonnull
    public LearnToRankToggleValue getLearnToRankEnabled() {
        // Returns the stored toggle object; it is null until setLearnToRankEnabled runs.
        return _learnToRankEnabled;
    }

    public void setLearnToRankEnabled(LearnToRankToggleValue learnToRankEnabled) {
        _learnToRankEnabled = learnToRankEnabled;
    }

    public boolean isNewAccountSettingsEnabled() {
        return _newAccountSettingsEnabled;
    }

    public void setNewAccountSettingsEnabled(final boolean newAccountSettingsEnabled) {
        _newAccountSettingsEnabled = newAccountSettingsEnabled;
    }

    public boolean isNextSearchEnabled() {
        return _nextSearchEnabled;
    }

    public void setNextSearchEnabled(final boolean nextSearchEnabled) {
        this._nextSearchEnabled = nextSearchEnabled;
    }

    @Override
    public String toString() {
        // Builds a single line of the form HostPropertiesBean{domain=..., protocol=..., ...} using
        // Guava's toStringHelper. Each collection is reduced to its size behind a null check: a
        // set of three hidden person fields prints as hiddenPersonFields=3, and an unset one as
        // hiddenPersonFields=null. profileBadgeFieldTranslation, personRolesTranslation and
        // searchTextBoxFilters print through their own toString. A new field appears in the output
        // only after it gets its own add call here.
        return MoreObjects.toStringHelper(this)//
            .add("domain", _domain)//
            .add("protocol", _protocol)//
            .add("testingSystem", _testingSystem)//
            .add("maxImageSize", _maxImageSize)//
            .add("maxImageDimensions", _maxImageDimensions)//
            .add("systemMaxDateYear", _systemMaxDateYear)//
            .add("systemMinDateYear", _systemMinDateYear)//
            .add("orderedFilterTypes", _orderedFilterTypes == null ? null : _orderedFilterTypes.size())//
            .add("collapseToRestrictingFilters", _collapseToRestrictingFilters)//
            .add("alwaysShowSearchContextFilter", _alwaysShowSearchContextFilter)//
            .add("additionalTermsAcceptanceRequired", _additionalTermsAcceptanceRequired)//
            .add("termsAcceptanceRequired", _termsAcceptanceRequired)//
            .add("activationViaOptInEnabled", _activationViaOptInEnabled)//
            .add("googleAnalyticsAccount", _googleAnalyticsAccount)//
            .add("socialAppStartToken", _socialAppStartToken)//
            .add("maxDirectMessageLength", _maxDirectMessageLength)//
            .add("searchContextShown", _searchContextShown)//
            .add("showFooterPageArticleOfAssociationInSameWindow",
                _showFooterPageArticleOfAssociationInSameWindow)//
            .add("showFooterPageAboutInSameWindow", _showFooterPageAboutInSameWindow)//
            .add("showFooterPagePressInSameWindow", _showFooterPagePressInSameWindow)//
            .add("showFooterPageImprintInSameWindow", _showFooterPageImprintInSameWindow)//
            .add("showFooterPageHelpInSameWindow", _showFooterPageHelpInSameWindow)//
            .add("showFooterPageDataProtectionInSameWindow", _showFooterPageDataProtectionInSameWindow)//
            .add("showFooterPageTermsInSameWindow", _showFooterPageTermsInSameWindow)//
            .add("isPasswordResetEnabled", _isPasswordResetEnabled)//
            .add("modificationRestrictedPersonFields",
                _modificationRestrictedPersonFields == null ? null : _modificationRestrictedPersonFields.size())//
            .add("hiddenPersonFields", _hiddenPersonFields == null ? null : _hiddenPersonFields.size())//
            .add("ordinaryUsersMayInviteMembers", _ordinaryUsersMayInviteMembers)//
            .add("ordinaryUsersMayRecommendToMembers", _ordinaryUsersMayRecommendToMembers)//
            .add("personRolesTranslation", _personRolesTranslation)//
            .add("visibleRoleNames", _visibleRoleNames == null ? null : _visibleRoleNames.size())//
            .add("favIconUrl", _favIconUrl)//
            .add("activeOrderedEntityTypes",
                _activeOrderedEntityTypes == null ? null : _activeOrderedEntityTypes.size())//
            .add("clientEntityConfig", _clientEntityConfig == null ? null : _clientEntityConfig.size())//
            .add("showBirthdaysOnStartPage", _showBirthdaysOnStartPage)//
            .add("workstreamMessageImagePresentationType", _workstreamMessageImagePresentationType)//
            .add("allWorkstreamFilters", _allWorkstreamFilters == null ? null : _allWorkstreamFilters.size())//
            .add("workstreamMessageDisplayedLength", _workstreamMessageDisplayedLength)//
            .add("commentsDisplayedLength", _commentsDisplayedLength)//
            .add("notificationMessageDisplayedLength", _notificationMessageDisplayedLength)//
            .add("copyAddressIconActivated", _copyAddressIconActivated)//
            .add("useExternalSearchProvider", _useExternalSearchProvider)//
            .add("searchTextBoxFilters", _searchTextBoxFilters)//
            .add("workstreamReadConfig", _workstreamReadConfig)//
            .add("tagsForDocumentsEnabled", _tagsForDocumentsEnabled)//
            .add("printPdfVisible", _printPdfVisible)//
            .add("headerCalendarEntityType", _headerCalendarEntityType)//
            .add("headerCalendarIconEnabled", _headerCalendarIconEnabled)//
            .add("showIcons", _showIcons)//
            .add("profileAttributeFacets", _profileAttributeFacets == null ? null : _profileAttributeFacets.size())//
            .add("profileBadgeFieldTranslation", _profileBadgeFieldTranslation)//
            .add("showPinnedWorkstreamOnStartpage", _showPinnedWorkstreamOnStartpage)//
            .add("learnToRankEnabled", _learnToRankEnabled)//
            .add("newAccountSettingsEnabled", _newAccountSettingsEnabled)
            .add("nextSearchEnabled", _nextSearchEnabled)//
            .toString();
    }

}
