/*
 * Answers how the configuration treats each entity type, and each parent and child pair of types:
 * activation, page layout, release and review of versions, membership and inheritance, privacy
 * rules, statuses, tabs, search and dynamic attributes. Collections come back as Guava immutable
 * types, so callers cannot change them. adjustEntityStatus is the only void method; all the others
 * are queries.
 */
package de.braretix.onx.common.business.configfile;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;
import java.util.Set;
import javax.annotation.Nonnull;

/**
 * The settings of the entity types in the configuration file: which types exist and are active, how
 * their pages, versions, members, privacy options and dynamic attributes are configured.
 */
public interface EntityConfigService {

    /**
     * ImmutableSet keeps insertion order, so iterating the result follows the order the
     * implementation put the types in.
     */
    ImmutableSet<EntityType> getOrderedEntityTypes();

    ImmutableSet<EntityType> getOrderedActivatedEntityTypes();

    boolean entityTypeDefined(EntityType type);

    EntityDurationTimeOption getDurationTimeOption(EntityType entityType);

    boolean closingDateActivated(EntityType entityType);

    boolean freetextLocationActivated(EntityType entityType);

    boolean linkedEntityRequired(EntityType entityType);

    boolean notifyMemberOnLocationChangeActivated(EntityType entityType);

    boolean notifyMemberOnDurationTimeChangeActivated(EntityType entityType);

    /**
     * The method name is used as written; implementations and callers must match it exactly.
     */
    boolean notfiyMemberOnDeleteActivated(EntityType entityType);

    boolean logoActivated(EntityType entityType);

    boolean iconActivated(EntityType entityType);

    boolean deleteByAdminActivated(EntityType entityType);

    boolean entityTypeActivated(EntityType entityType);

    /**
     * Returns a Guava Predicate, not java.util.function.Predicate, so it plugs into Guava
     * filtering helpers.
     */
    Predicate<EntityType> entityTypeActivated();

    boolean displayJoinChildPopupOnJoinEntity(EntityType entityType);

    boolean showOptionAggregateWorkstream(EntityType entityType);

    boolean defaultAggregateWorkstream(EntityType entityType);

    boolean showOptionStreamWorkstreamToParents(EntityType entityType);

    boolean defaultStreamWorkstreamToParents(EntityType entityType);

    boolean showNumberOfSubscribers(EntityType entityType);

    boolean showTabCounts(EntityType entityType);

    boolean showDescriptionInSearchBadge(EntityType entityType);

    TeaserType teaserLeft(EntityType entityType);

    TeaserType teaserCenter(EntityType entityType);

    TeaserType teaserRight(EntityType entityType);

    boolean leaveAllowed(EntityType entityType);

    /**
     * Both parameters are EntityType, so swapped arguments still compile; the parent always comes
     * first in this and the following pair methods.
     */
    int minParentCount(EntityType parentType, EntityType childType);

    int maxParentCount(EntityType parentType, EntityType childType);

    boolean inheritsMemberEnabled(EntityType parentType, EntityType childType);

    boolean inheritsMemberDefaultValue(EntityType parentType, EntityType childType);

    boolean inheritsAdminEnabled(EntityType parentType, EntityType childType);

    boolean inheritsAdminDefaultValue(EntityType parentType, EntityType childType);

    /**
     * Returns a set, so each EntityInheritValue appears at most once for the pair.
     */
    ImmutableSet<EntityInheritValue> entityInhertitSettings(EntityType parentType, EntityType childType);

    IconType icon(EntityType entityType);

    boolean isIconVisibleOnHeader(EntityType entityType);

    boolean releaseProcessMandatory(EntityType entityType);

    EntityVersionReleaseDataOption getReleaseActivationDateVisibility(EntityType entityType);

    EntityVersionReleaseDataOption getReleaseExpirationDateVisibility(EntityType entityType);

    EntityVersionReleaseDataOption getReleaseVersionTypeVisibility(EntityType entityType);

    EntityVersionReleaseDataOption getReleaseChangeMessageVisibility(EntityType entityType);

    EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility(EntityType entityType);

    boolean isReviewMandatoryForRelease(EntityType entityType);

    boolean isAuthorChangeableOnRelease(EntityType entityType);

    int maxDaysAsActiveVersion(EntityType entityType);

    boolean releaseUseTypeAheadForReviewerSelection(EntityType entityType);

    /**
     * Per type, unlike multiWikiMaxSectionMaxValue, which takes no type and gives one value for
     * all types.
     */
    int multiWikiMaxSections(EntityType entityType);

    int multiWikiMaxSectionMaxValue();

    MultiWikiTocType multiWikiToc(EntityType entityType);

    boolean tagsEnabled(EntityType entityType);

    ImmutableSet<EntityType> getAllowedChildrenType(EntityType parentType);

    /**
     * The options depend on both the type and the Right, so each right has its own answer for the
     * same type.
     */
    ConfOptionsFor getEntityPrivacyOptions(EntityType entityType, Right right);

    /**
     * A list multimap keyed by DBPrivacyType; the values under one key keep their order and may
     * repeat.
     */
    ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAllAvailableRuleAuthNames(EntityType entityType);

    ImmutableList<AuthorityModel> getAvailableRuleAuthNames(EntityType entityType, DBPrivacyType dbPrivacyType);

    /**
     * The default rule methods return plain authority names as strings, while the available rule
     * methods return AuthorityModel lists; callers matching the two must compare by name.
     */
    ImmutableSet<String> getDefaultVisibilityRuleAuthNames(EntityType entityType);

    ImmutableSet<String> getDefaultJoiningRuleAuthNames(EntityType entityType);

    ImmutableSet<String> getDefaultInvitingRuleAuthNames(EntityType entityType);

    ImmutableSet<String> getDefaultNewsletterRuleAuthNames(EntityType entityType);

    ImmutableSet<String> getDefaultSendJoinRequestAllowedRuleAuthNames(EntityType entityType);

    ImmutableSet<String> getDefaultModifyTitleRuleAuthNames(EntityType entityType);

    ImmutableSet<String> getDefaultEditEntityRuleAuthNames(EntityType entityType);

    ImmutableList<AuthorityModel> getAvailableSendJoinRequestAllowedRuleAuthNames(EntityType entityType);

    ImmutableList<AuthorityModel> getAvailableVisibilityRuleAuthNames(EntityType entityType);

    ImmutableList<AuthorityModel> getAvailableJoiningRuleAuthNames(EntityType entityType);

    ImmutableList<AuthorityModel> getAvailableInvitingRuleAuthNames(EntityType entityType);

    ImmutableList<AuthorityModel> getAvailableNewsletterRuleAuthNames(EntityType entityType);

    boolean enableBrowserSearch(EntityType entityType);

    ImmutableList<DynamicAttributeConfig> getDynamicAttributesForType(EntityType entityType);

    /**
     * Takes a set of types at once; types with no configured attributes simply have no key in a
     * multimap.
     */
    ImmutableListMultimap<EntityType, DynamicAttributeConfig> getDynamicAttributeConfigs(Set<EntityType> entityTypes);

    /**
     * A set multimap, so one attribute config is not listed twice for a type, unlike the list
     * multimap above.
     */
    ImmutableSetMultimap<EntityType, DynamicAttributeConfig> getSearchableDynamicAttributes();

    ImmutableSet<DynamicAttributeConfig> getFacettableDynamicAttributesForType(EntityType entityType);

    ImmutableSetMultimap<EntityType, DynamicAttributeConfig> getFacettableDynamicAttributes();

    ImmutableSet<EntityType> getSuggestParentsForTypes(EntityType entityType);

    boolean isAddContentButtonEnabled(@Nonnull EntityType entityType);

    ImmutableSet<EntityType> getVisibleParentAssignmentTypes(EntityType entityType);

    boolean isCheckEntityDuplicateName(EntityType entityType);

    EntityVersionReviewerConfig getVersionReleaseReviewerConfig(EntityType entityType);

    boolean isEntityNamePreset(EntityType entityType);

    WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType(EntityType entityType);

    boolean showArchiveSearchFilter(EntityType entityType);

    boolean showEntityStatusSearchFilter(EntityType entityType);

    boolean showSaveButton(EntityType entityType);

    EntityMemberWorkflow getEntityMemberWorkflow(EntityType entityType);

    /**
     * Never null by its annotation; an empty set is the way to say no status is available.
     */
    @Nonnull ImmutableSet<EntityStatus> getAvailableEntityStatus(@Nonnull EntityType type);

    EntityStatus getEntityStatusById(@Nonnull EntityStatusId statusId);

    /**
     * Without a type this covers all types; the overload below limits the result to one type.
     */
    @Nonnull ImmutableSet<EntityStatus> getPublishedEntityStatus();

    @Nonnull ImmutableSet<EntityStatus> getPublishedEntityStatus(@Nonnull EntityType type);

    /**
     * Takes a Guava Predicate; any predicate on EntityStatus or a supertype is accepted.
     */
    @Nonnull ImmutableSet<EntityStatus> getAllEntityStatusForPredicate(@Nonnull Predicate<? super EntityStatus> predicate);

    /**
     * Each status maps to a BoolExpr over authorities, which callers can evaluate with
     * BoolExpr.eval and an EvalContext giving the values of the variables.
     */
    ImmutableMap<EntityStatus, BoolExpr> getNeededAuthoritiesForEntityVersionStatus(EntityType type);

    @Nonnull EntityStatus getDefaultStatusForEntityType(@Nonnull EntityType type);

    /**
     * An ImmutableList, so the tab order is the iteration order; the tab count is a separate query
     * returning long.
     */
    ImmutableList<EntityTab> getEntityTabOrderForEntityType(EntityType entityType);

    long getEntityTabCountForEntityType(EntityType entityType);

    ImmutableSet<FilterType> getHierarchyFilterTypes(EntityType entityType);

    SortType getNavigatorSortType(EntityType entityType);

    boolean isNavigatorSearchable(EntityType entityType);

    boolean isRedirectToSurveyOnNewMemberEnabled(@Nonnull EntityType entityType);

    boolean isShowSubpagesInContentButtons(@Nonnull EntityType entityType);


    /**
     * Makes the stored entity status fit the configured entity types again: every configured type gets
     * its default status.
     */
    void adjustEntityStatus();
}
