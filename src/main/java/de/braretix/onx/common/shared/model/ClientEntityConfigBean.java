/*
 * Holds one client-side set of entity settings and exposes them through the ClientEntityConfig
 * interface, so code that only reads settings depends on the interface while code that builds them
 * uses the setters here. An instance is filled field by field through setters and through
 * addParentEntityConfig, then read back through the getters, each of which returns the stored
 * field as is. Most object fields start out null and every boolean starts out false. The
 * exceptions are the member workflow, the archive-flag status map and the parent config map, which
 * receive starting values. toString gives a one-line summary in which several collections appear
 * only as their sizes.
 */
package de.braretix.onx.common.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A plain mutable bean with no synchronization: each setter overwrites its field, and each getter
 * returns the stored reference without copying it.
 */
public class ClientEntityConfigBean implements Serializable, ClientEntityConfig {
	/**
	 * Java serialization compares this value with the one in the reading class; if the two differ,
	 * reading a stored instance fails.
	 */
	private static final long serialVersionUID = 3;

	/**
	 * The three teaser slots are independent, and each one stays null until its own setter is
	 * called.
	 */
	private TeaserType _teaserLeft;
	private TeaserType _teaserCenter;
	private TeaserType _teaserRight;
	/**
	 * Every boolean flag below defaults to false, so a flag that no setter touches reads as
	 * switched off.
	 */
	private boolean _displayJoinChildPopupOnJoinEntity;
	private EntityDurationTimeOption _durationTimeOption;
	private boolean _showDescriptionInSearchBadge;
	private boolean _logoActivated;
	private boolean _iconActivated;
	private boolean _entityTypeActivated;
	private boolean _closingDateActivated;
	private boolean _freetextLocationActivated;
	private boolean _parentEntityRequired;
	private boolean _notifyMemberOnLocationChangeActivated;
	private boolean _notifyMemberOnDurationTimeChangeActivated;
	private boolean _subdomainActivated;
	private boolean _externalDomainActivated;
	private boolean _showOptionAggregateWorkstream;
	private boolean _showOptionStreamWorkstreamToParents;
	private boolean _defaultAggregateWorkstream;
	private boolean _defaultStreamWorkstreamToParents;
	private boolean _showNumberOfSubscribers;
	private boolean _tagsEnabled;
	private boolean _redirectToSurveyOnNewMemberEnabled;
	/**
	 * A list multimap, so each privacy type maps to an ordered list of authorities that may hold
	 * duplicates; the field is null until setAvailableRuleAuthNames is called.
	 */
	private ImmutableListMultimap<DBPrivacyType, AuthorityModel> _availableRuleAuthNames;
	/**
	 * These three type sets have no starting value and are stored exactly as their setters receive
	 * them.
	 */
	private ImmutableSet<EntityType> _allowedEntityChildTypes;
	private ImmutableSet<EntityType> _suggestParentsForTypes;
	private ImmutableSet<EntityType> _visibleParentAssignmentTypes;
	private boolean _reviewersMandatoryForRelease;
	private boolean _useTypeAheadForReviewerSelection;
	private boolean _releaseProcessMandatory;
	private boolean _enableBrowserSearch;
	private boolean _addContentButtonEnabled;
	private EntityVersionReleaseDataOption _releaseActivationDateVisibility;
	private EntityVersionReleaseDataOption _releaseExpirationDateVisibility;
	private EntityVersionReleaseDataOption _releaseVersionTypeVisibility;
	private EntityVersionReleaseDataOption _releaseChangeMessageVisibility;
	private EntityVersionReleaseDataOption _releaseCommentForReviewerVisibility;
	/**
	 * The initializer sets this map to null, and the constructor then puts an empty hash map here,
	 * so addParentEntityConfig has a map to write into.
	 */
	private Map<EntityType, ParentEntityConfig> _parentEntityConfigs = null;
	private IconType _icon;
	/**
	 * Null until setVersionReviewerRange is called.
	 */
	private Range _versionReviewerRange;
	/**
	 * Kept as an immutable list, so the order of the attribute configs stays as the setter
	 * received it.
	 */
	private ImmutableList<DynamicAttributeConfig> _dynamicAttributesConfig;
	private boolean _authorChangeableOnRelease;
	private boolean _checkEntityDuplicateName;
	private boolean _entityNamePreset;
	private boolean _showArchiveSearchFilter;
	private boolean _showEntityStatusSearchFilter;
	private boolean _showSaveButton;

	/**
	 * Starts at the enum's default rather than null, so getEntityMemberWorkflow returns a value
	 * even on a bean whose setter was never called.
	 */
	private EntityMemberWorkflow _entityMemberWorkflow = EntityMemberWorkflow.getDefault();
	private WorkstreamMessageImagePresentationType _workstreamMessageImagePresentationType;
	/**
	 * Starts as an empty multimap rather than null, so a lookup under true or under false returns
	 * an empty set until the setter supplies real data.
	 */
	private ImmutableSetMultimap<Boolean, EntityStatusId> _entityStatusByArchiveFlag = ImmutableSetMultimap.of();
	private ImmutableSet<FilterType> _hierarchyFilterTypes;
	private ImmutableList<EntityTab> _entityTabOrder;

	private SortType _navigatorSortType;
	private boolean _navigatorSearchable;
	
	/**
	 * Without this map, the first call to addParentEntityConfig would throw a NullPointerException
	 * on put, because the field initializer leaves the map null.
	 */
	public ClientEntityConfigBean() {
		_parentEntityConfigs = Maps.newHashMap();
	}

	@Override
	public TeaserType getTeaserLeft() {
		return _teaserLeft;
	}

	public void setTeaserLeft( TeaserType teaserLeft ) {
		_teaserLeft = teaserLeft;
	}

	@Override
	public TeaserType getTeaserCenter() {
		return _teaserCenter;
	}

	public void setTeaserCenter( TeaserType teaserCenter ) {
		_teaserCenter = teaserCenter;
	}

	@Override
	public TeaserType getTeaserRight() {
		return _teaserRight;
	}

	public void setTeaserRight( TeaserType teaserRight ) {
		_teaserRight = teaserRight;
	}

	@Override
	public boolean isDisplayJoinChildPopupOnJoinEntity() {
		return _displayJoinChildPopupOnJoinEntity;
	}

	public void setDisplayJoinChildPopupOnJoinEntity( boolean displayJoinChildPopupOnJoinEntity ) {
		_displayJoinChildPopupOnJoinEntity = displayJoinChildPopupOnJoinEntity;
	}

	@Override
	public EntityDurationTimeOption getDurationTimeOption() {
		return _durationTimeOption;
	}

	public void setDurationTimeOption( @Nonnull EntityDurationTimeOption durationTimeOption ) {
		_durationTimeOption = durationTimeOption;
	}

	@Override
	public boolean isShowDescriptionInSearchBadge() {
		return _showDescriptionInSearchBadge;
	}

	public void setShowDescriptionInSearchBadge( boolean showDescriptionInSearchBadge ) {
		_showDescriptionInSearchBadge = showDescriptionInSearchBadge;
	}

	@Override
	public boolean isLogoActivated() {
		return _logoActivated;
	}

	public void setLogoActivated( boolean logoActivated ) {
		_logoActivated = logoActivated;
	}

	@Override
	public boolean isIconActivated() {
		return _iconActivated;
	}

	public void setIconActivated( boolean iconActivated ) {
		_iconActivated = iconActivated;
	}

	@Override
	public boolean isEntityTypeActivated() {
		return _entityTypeActivated;
	}

	public void setEntityTypeActivated( boolean entityTypeActivated ) {
		_entityTypeActivated = entityTypeActivated;
	}

	@Override
	public boolean isClosingDateActivated() {
		return _closingDateActivated;
	}

	public void setClosingDateActivated( boolean closingDateActivated ) {
		_closingDateActivated = closingDateActivated;
	}

	@Override
	public boolean isFreetextLocationActivated() {
		return _freetextLocationActivated;
	}

	public void setFreetextLocationActivated( boolean freetextLocationActivated ) {
		_freetextLocationActivated = freetextLocationActivated;
	}

	@Override
	public boolean isParentEntityRequired() {
		return _parentEntityRequired;
	}

	public void setParentEntityRequired( boolean parentEntityRequired ) {
		_parentEntityRequired = parentEntityRequired;
	}

	@Override
	public boolean isNotifyMemberOnLocationChangeActivated() {
		return _notifyMemberOnLocationChangeActivated;
	}

	public void setNotifyMemberOnLocationChangeActivated(
			boolean notifyMemberOnLocationChangeActivated ) {
		_notifyMemberOnLocationChangeActivated = notifyMemberOnLocationChangeActivated;
	}

	@Override
	public boolean isNotifyMemberOnDurationTimeChangeActivated() {
		return _notifyMemberOnDurationTimeChangeActivated;
	}

	public void setNotifyMemberOnDurationTimeChangeActivated(
			boolean notifyMemberOnDurationTimeChangeActivated ) {
		_notifyMemberOnDurationTimeChangeActivated = notifyMemberOnDurationTimeChangeActivated;
	}

	/**
	 * Each "show option" flag and its matching "default" flag are separate fields, so setting one
	 * leaves the other unchanged.
	 */
	@Override
	public boolean isShowOptionAggregateWorkstream() {
		return _showOptionAggregateWorkstream;
	}

	public void setShowOptionAggregateWorkstream(
			boolean showOptionAggregateWorkstream ) {
		_showOptionAggregateWorkstream = showOptionAggregateWorkstream;
	}

	@Override
	public boolean isDefaultAggregateWorkstream() {
		return _defaultAggregateWorkstream;
	}

	public void setDefaultAggregateWorkstream( boolean defaultAggregateWorkstream ) {
		_defaultAggregateWorkstream = defaultAggregateWorkstream;
	}

	@Override
	public boolean isShowOptionStreamWorkstreamToParents() {
		return _showOptionStreamWorkstreamToParents;
	}

	public void setShowOptionStreamWorkstreamToParents(
			boolean showOptionStreamWorkstreamToParents ) {
		_showOptionStreamWorkstreamToParents = showOptionStreamWorkstreamToParents;
	}

	@Override
	public boolean isDefaultStreamWorkstreamToParents() {
		return _defaultStreamWorkstreamToParents;
	}

	public void setDefaultStreamWorkstreamToParents( boolean defaultStreamWorkstreamToParents ) {
		_defaultStreamWorkstreamToParents = defaultStreamWorkstreamToParents;
	}

	@Override
	public boolean isShowNumberOfSubscribers() {
		return _showNumberOfSubscribers;
	}

	public void setShowNumberOfSubscribers( boolean showNumberOfSubscribers ) {
		_showNumberOfSubscribers = showNumberOfSubscribers;
	}

	@Override
	public ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAvailableRuleAuthNames() {
		return _availableRuleAuthNames;
	}

	public void setAvailableRuleAuthNames(
			ImmutableListMultimap<DBPrivacyType, AuthorityModel> availableRuleAuthNames ) {
		_availableRuleAuthNames = availableRuleAuthNames;
	}

	/**
	 * The map is keyed by the config's own parent entity type, so adding a second config for a
	 * type that is already present replaces the first. For example, adding config A for type X and
	 * then config B for type X leaves one entry, X to B. A null argument throws when
	 * getParentEntityType is called on it.
	 */
	public void addParentEntityConfig( @Nonnull ParentEntityConfig parentEntityConfig ) {
		_parentEntityConfigs.put( parentEntityConfig.getParentEntityType(), parentEntityConfig );
	}

	@Override
	public ParentEntityConfig getParentEntityConfig( EntityType parentEntityType ) {
		return _parentEntityConfigs.get( parentEntityType );
	}

	@Override
	public ImmutableSet<EntityType> getAllowedEntityChildTypes() {
		return _allowedEntityChildTypes;
	}

	public void setAllowedEntityChildTypes( ImmutableSet<EntityType> allowedEntityChildTypes ) {
		_allowedEntityChildTypes = allowedEntityChildTypes;
	}

	@Override
	public IconType getIcon() {
		return _icon;
	}

	/**
	 * Stored as given, with no null check.
	 */
	public void setIcon( @Nonnull IconType icon ) {
		_icon = icon;
	}

	/**
	 * Reads the same field that isReviewersMandatoryForRelease reads, so both getters always
	 * agree.
	 */
	@Override
	public boolean areReviewersMandatoryForRelease() {
		return _reviewersMandatoryForRelease;
	}

	public void setReviewersMandatoryForRelease( boolean reviewMandatoryForRelease ) {
		_reviewersMandatoryForRelease = reviewMandatoryForRelease;
	}

	/**
	 * Writes the field that useTypeAheadForReviewerSelection returns.
	 */
	public void setUseTypeAhedForReviewerSelection( boolean useTypeAhead ) {
		_useTypeAheadForReviewerSelection = useTypeAhead;
	}

	@Override
	public boolean useTypeAheadForReviewerSelection() {
		return _useTypeAheadForReviewerSelection;
	}

	@Override
	public boolean isReleaseProcessMandatory() {
		return _releaseProcessMandatory;
	}

	public void setReleaseProcessMandatory( boolean releaseProcessMandatory ) {
		_releaseProcessMandatory = releaseProcessMandatory;
	}

	public void setAuthorChangeableOnRelease( boolean authorChangeableOnRelease ) {
		_authorChangeableOnRelease = authorChangeableOnRelease;
	}

	@Override
	public boolean isAuthorChangeableOnRelease() {
		return _authorChangeableOnRelease;
	}

	@Override
	public boolean isTagsEnabled() {
		return _tagsEnabled;
	}

	public void setTagsEnabled( boolean tagsEnabled ){
		_tagsEnabled = tagsEnabled;
	}

	@Override
	public boolean isEnableBrowserSearch() {
		return _enableBrowserSearch;
	}

	public void setEnableBrowserSearch( boolean enable ) {
		_enableBrowserSearch = enable;
	}

	@Override
	public ImmutableList<DynamicAttributeConfig> getDynamicAttributesConfig() {
		return _dynamicAttributesConfig;
	}

	public void setDynamicAttributesConfig( @Nonnull ImmutableList<DynamicAttributeConfig> dynamicAttributesConfig ) {
		_dynamicAttributesConfig = dynamicAttributesConfig;
	}
	@Override
	public ImmutableSet<EntityType> getSuggestParentsForTypes() {
		return _suggestParentsForTypes;
	}

	public void setSuggestParentsForTypes( ImmutableSet<EntityType> suggestParentsForTypes ) {
		_suggestParentsForTypes = suggestParentsForTypes;
	}

	@Override
	public boolean isAddContentButtonEnabled() {
		return _addContentButtonEnabled;
	}

	public void setAddContentButtonEnabled( boolean addContentButtonEnabled ) {
		_addContentButtonEnabled = addContentButtonEnabled;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseActivationDateVisibility() {
		return _releaseActivationDateVisibility;
	}

	public void setReleaseActivationDateVisibility( @Nonnull EntityVersionReleaseDataOption releaseActivationDateVisibility ) {
		_releaseActivationDateVisibility = releaseActivationDateVisibility;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseExpirationDateVisibility() {
		return _releaseExpirationDateVisibility;
	}

	public void setReleaseExpirationDateVisibility( @Nonnull EntityVersionReleaseDataOption releaseExpirationDateVisibility ) {
		_releaseExpirationDateVisibility = releaseExpirationDateVisibility;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseVersionTypeVisibility() {
		return _releaseVersionTypeVisibility;
	}

	public void setReleaseVersionTypeVisibility( @Nonnull EntityVersionReleaseDataOption releaseVersionTypeVisibility ) {
		_releaseVersionTypeVisibility = releaseVersionTypeVisibility;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseChangeMessageVisibility() {
		return _releaseChangeMessageVisibility;
	}

	public void setReleaseChangeMessageVisibility( @Nonnull EntityVersionReleaseDataOption releaseChangeMessageVisibility ) {
		_releaseChangeMessageVisibility = releaseChangeMessageVisibility;
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility() {
		return _releaseCommentForReviewerVisibility;
	}

	public void setReleaseCommentForReviewerVisibility( @Nonnull EntityVersionReleaseDataOption releaseCommentForReviewerVisibility ) {
		_releaseCommentForReviewerVisibility = releaseCommentForReviewerVisibility;
	}

	public boolean isReviewersMandatoryForRelease() {
		return _reviewersMandatoryForRelease;
	}

	@Override
	public ImmutableSet<EntityType> getVisibleParentAssignmentTypes() {
		return _visibleParentAssignmentTypes;
	}

	/**
	 * Stored unchecked; the getter returns null until this setter is called.
	 */
	public void setVisibleParentAssignmentTypes( @Nonnull ImmutableSet<EntityType> visibleParentAssignmentTypes ) {
		_visibleParentAssignmentTypes = visibleParentAssignmentTypes;
	}

	@Override
	public boolean isCheckEntityDuplicateName() {
		return _checkEntityDuplicateName;
	}

	public void setCheckEntityDuplicateName( boolean checkEntityDuplicateName ) {
		_checkEntityDuplicateName = checkEntityDuplicateName;
	}

	@Override
	public Range getVersionReviewerRange() {
		return _versionReviewerRange;
	}

	/**
	 * The range is stored by reference as given.
	 */
	public void setVersionReviewerRange( @Nonnull Range versionReviewerRange ) {
		_versionReviewerRange = versionReviewerRange;
	}

	@Override
	public boolean isEntityNamePreset() {
		return _entityNamePreset;
	}

	public void setEntityNamePreset( boolean entityNamePreset ) {
		_entityNamePreset = entityNamePreset;
	}

	@Override
	public boolean isShowArchiveSearchFilter() {
		return _showArchiveSearchFilter;
	}

	public void setShowArchiveSearchFilter( boolean showArchiveSearchFilter ) {
		_showArchiveSearchFilter = showArchiveSearchFilter;
	}

	@Override
	public boolean isShowEntityStatusSearchFilter() {
		return _showEntityStatusSearchFilter;
	}

	public void setShowEntityStatusSearchFilter( boolean showEntityStatusSearchFilter ) {
		_showEntityStatusSearchFilter = showEntityStatusSearchFilter;
	}

	@Override
	public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType() {
		return _workstreamMessageImagePresentationType;
	}

	public void setWorkstreamMessageImagePresentationType( WorkstreamMessageImagePresentationType workstreamMessageImagePresentationType ){
		_workstreamMessageImagePresentationType = workstreamMessageImagePresentationType;
	}

	@Override
	public boolean isShowSaveButton() {
		return _showSaveButton;
	}

	public void setShowSaveButton(boolean showSaveButton) {
		_showSaveButton = showSaveButton;
	}

	@Override
	public EntityMemberWorkflow getEntityMemberWorkflow() {
		return _entityMemberWorkflow;
	}

	public void setEntityMemberWorkflow( @Nonnull EntityMemberWorkflow entityMemberWorkflow ) {
		_entityMemberWorkflow = entityMemberWorkflow;
	}

	/**
	 * Replaces the empty starting multimap. There is no check here, so the getter returns exactly
	 * what was passed in, null included.
	 */
	public void setEntityStatusByArchiveFlag( ImmutableSetMultimap<Boolean, EntityStatusId> entityStatusByArchiveFlag ){
		_entityStatusByArchiveFlag = entityStatusByArchiveFlag;
	}

	@Override
	public ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchiveFlag() {
		return _entityStatusByArchiveFlag;
	}

	/**
	 * Stored by reference; the getter returns null until this setter is called.
	 */
	public void setHierarchyFilterTypes( @Nonnull ImmutableSet<FilterType> hierarchyFilterTypes ) {
		_hierarchyFilterTypes = hierarchyFilterTypes;
	}

	@Override
	public ImmutableSet<FilterType> getHierarchyFilterTypes() {
		return _hierarchyFilterTypes;
	}

	/**
	 * The list order is kept as given, so the getter returns the tabs in the order the caller
	 * supplied.
	 */
	public void setEntityTabOrder( @Nonnull ImmutableList<EntityTab> entityTabOrder ){
		_entityTabOrder = entityTabOrder;
	}

	@Override
	public ImmutableList<EntityTab> getEntityTabOrder() {
		return _entityTabOrder;
	}

	/**
	 * The navigator sort type has no starting value and is null until set.
	 */
	public void setNavigatorSortType( @Nonnull SortType sortType ) {
		_navigatorSortType = sortType;
	}

	@Override
	public SortType getNavigatorSortType() {
		return _navigatorSortType;
	}

	public void setNavigatorSearchable( boolean navigatorSearchable ) {
		_navigatorSearchable = navigatorSearchable;
	}

	@Override
	public boolean isNavigatorSearchable() {
		return _navigatorSearchable;
	}

	public void setRedirectToSurveyOnNewMemberEnabled( boolean enabled ) {
		_redirectToSurveyOnNewMemberEnabled = enabled;
	}

	@Override
	public boolean isRedirectToSurveyOnNewMemberEnabled() {
		return _redirectToSurveyOnNewMemberEnabled;
	}

	@Override
	public String toString() {
		// Builds the summary with Guava's toStringHelper, which prints each pair as name=value and
		// includes null values. Allowed child types, parent configs, dynamic attribute configs and
		// visible parent assignment types are printed only as their sizes, and the null checks in
		// front of them stop size() from being called on an unset field. For example, three
		// allowed child types print as allowedEntityChildTypes=3. Two labels differ from their
		// field names: entityVersionReviewerRange and entityStatusByArchivedFlag.
		return MoreObjects.toStringHelper( this )
				.add( "teaserLeft", _teaserLeft )
				.add( "teaserCenter", _teaserCenter )
				.add( "teaserRight", _teaserRight )
				.add( "displayJoinChildPopupOnJoinEntity", _displayJoinChildPopupOnJoinEntity )
				.add( "durationTimeOption", _durationTimeOption )
				.add( "showDescriptionInSearchBadge", _showDescriptionInSearchBadge )
				.add( "logoActivated", _logoActivated )
				.add( "iconActivated", _iconActivated )
				.add( "entityTypeActivated", _entityTypeActivated )
				.add( "closingDateActivated", _closingDateActivated )
				.add( "freetextLocationActivated", _freetextLocationActivated )
				.add( "parentEntityRequired", _parentEntityRequired )
				.add( "notifyMemberOnLocationChangeActivated",
						_notifyMemberOnLocationChangeActivated )
				.add( "notifyMemberOnDurationTimeChangeActivated",
						_notifyMemberOnDurationTimeChangeActivated )
				.add( "subdomainActivated", _subdomainActivated )
				.add( "externalDomainActivated", _externalDomainActivated )
				.add( "showOptionAggregateWorkstream", _showOptionAggregateWorkstream )
				.add( "showOptionStreamWorkstreamToParents", _showOptionStreamWorkstreamToParents )
				.add( "defaultAggregateWorkstream", _defaultAggregateWorkstream )
				.add( "defaultStreamWorkstreamToParents", _defaultStreamWorkstreamToParents )
				.add( "tagsEnabled", _tagsEnabled )
				.add( "availableRuleAuthNames", _availableRuleAuthNames )
				.add( "allowedEntityChildTypes",
						_allowedEntityChildTypes == null ? null : _allowedEntityChildTypes.size() )
				.add( "reviewersMandatoryForRelease", _reviewersMandatoryForRelease )
				.add( "useTypeAheadForReviewerSelection", _useTypeAheadForReviewerSelection )
				.add( "releaseProcessMandatory", _releaseProcessMandatory )
				.add( "authorChangeableOnRelease", _authorChangeableOnRelease )
				.add( "enableBrowserSearch", _enableBrowserSearch )
				.add( "releaseActivationDateVisibility", _releaseActivationDateVisibility )
				.add( "releaseExpirationDateVisibility", _releaseExpirationDateVisibility )
				.add( "releaseVersionTypeVisibility", _releaseVersionTypeVisibility )
				.add( "releaseChangeMessageVisibility", _releaseChangeMessageVisibility )
				.add( "releaseCommentForReviewerVisibility", _releaseCommentForReviewerVisibility )
				.add( "parentEntityConfigs", _parentEntityConfigs == null ? null : _parentEntityConfigs.size() )
				.add( "icon", _icon )
				.add( "dynamicAttributesConfig", _dynamicAttributesConfig == null ? null : _dynamicAttributesConfig.size() )
				.add( "addContentButtonEnabled", _addContentButtonEnabled )
				.add( "visibleParentAssignmentTypes", _visibleParentAssignmentTypes == null ? null : _visibleParentAssignmentTypes.size() )
				.add( "checkEntityDuplicateName", _checkEntityDuplicateName )
				.add( "entityVersionReviewerRange", _versionReviewerRange )
				.add( "showArchiveSearchFilter", _showArchiveSearchFilter )
				.add( "workstreamMessageImagePresentationType", _workstreamMessageImagePresentationType )
				.add( "showSaveButton", _showSaveButton )
				.add( "entityMemberWorkflow", _entityMemberWorkflow )
				.add( "entityStatusByArchivedFlag", _entityStatusByArchiveFlag )
				.add( "hierarchyFilterTypes", _hierarchyFilterTypes )
				.add( "entityTabOrder", _entityTabOrder )
				.add( "navigatorSortType", _navigatorSortType )
				.add( "navigatorSearchable", _navigatorSearchable )
				.add( "redirectToSurveyOnNewMemberEnabled", _redirectToSurveyOnNewMemberEnabled )
				.toString();
	}
}
