/*
 * Declares the read-only settings a client reads for an entity. They cover which teasers fill the
 * left, center and right slots, which optional fields and features are switched on, which release
 * data is shown, how search and the navigator behave, and which parents, children and tabs apply.
 * Values come back as primitives, enums and, for most collections, immutable Guava types, so
 * callers cannot alter those collections.
 */
package de.braretix.onx.common.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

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

import java.util.Set;

import javax.annotation.Nonnull;

public interface ClientEntityConfig {
    @Nonnull
    TeaserType getTeaserLeft();

    @Nonnull
    TeaserType getTeaserCenter();

    @Nonnull
    TeaserType getTeaserRight();

    boolean isDisplayJoinChildPopupOnJoinEntity();

    @Nonnull
    EntityDurationTimeOption getDurationTimeOption();

    boolean isShowDescriptionInSearchBadge();

    boolean isLogoActivated();

    boolean isIconActivated();

    boolean isEntityTypeActivated();

    boolean isClosingDateActivated();

    boolean isFreetextLocationActivated();

    boolean isParentEntityRequired();

    boolean isNotifyMemberOnLocationChangeActivated();

    boolean isNotifyMemberOnDurationTimeChangeActivated();

    /**
     * The show flag and the default flag are separate values, and the interface does not require
     * the default to be false when the option is hidden.
     */
    boolean isShowOptionAggregateWorkstream();

    boolean isDefaultAggregateWorkstream();

    boolean isShowOptionStreamWorkstreamToParents();

    boolean isDefaultStreamWorkstreamToParents();

    boolean isShowNumberOfSubscribers();

    /**
     * A list multimap keeps several authorities per privacy type in order, and it allows the same
     * authority twice under one type.
     */
    ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAvailableRuleAuthNames();

    /**
     * Unlike most getters here, this one has no non-null annotation, so a null result for a parent
     * type without its own config is not ruled out.
     */
    ParentEntityConfig getParentEntityConfig(EntityType parentType);

    /**
     * This is a plain Set with no nullness annotation, unlike the immutable sets returned
     * elsewhere in this interface.
     */
    Set<EntityType> getAllowedEntityChildTypes();

    @Nonnull
    IconType getIcon();

    boolean isReleaseProcessMandatory();

    boolean areReviewersMandatoryForRelease();

    boolean isAuthorChangeableOnRelease();

    boolean useTypeAheadForReviewerSelection();

    boolean isTagsEnabled();

    boolean isEnableBrowserSearch();

    boolean isAddContentButtonEnabled();

    @Nonnull
    ImmutableList<DynamicAttributeConfig> getDynamicAttributesConfig();

    @Nonnull
    ImmutableSet<EntityType> getSuggestParentsForTypes();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseActivationDateVisibility();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseExpirationDateVisibility();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseVersionTypeVisibility();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseChangeMessageVisibility();

    @Nonnull
    EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility();

    @Nonnull
    ImmutableSet<EntityType> getVisibleParentAssignmentTypes();

    boolean isCheckEntityDuplicateName();

    @Nonnull
    Range getVersionReviewerRange();

    boolean isEntityNamePreset();

    boolean isShowArchiveSearchFilter();

    boolean isShowEntityStatusSearchFilter();

    @Nonnull
    WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType();

    boolean isShowSaveButton();

    @Nonnull
    EntityMemberWorkflow getEntityMemberWorkflow();

    /**
     * The keys are the archive flag. Guava's get returns an empty set for a flag with no statuses,
     * and one status may appear under both keys.
     */
    @Nonnull
    ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchiveFlag();

    @Nonnull
    ImmutableSet<FilterType> getHierarchyFilterTypes();

    /**
     * The list order is the tab order, and the list type does not exclude duplicates.
     */
    @Nonnull
    ImmutableList<EntityTab> getEntityTabOrder();

    @Nonnull
    SortType getNavigatorSortType();

    boolean isNavigatorSearchable();

    boolean isRedirectToSurveyOnNewMemberEnabled();
}
