/*
 * Supplies a fixed, stateless set of entity settings that
 * HostPropertiesMediator.getClientEntityConfig hands out whenever the loaded host properties hold
 * no ClientEntityConfig for an entity type. It is an enum with the single constant INSTANCE, so it
 * is one shared object. Each getter returns a constant, an empty immutable collection or, for the
 * parent config, a freshly built object, so every entity type that falls back gets the same
 * answers.
 */
package com.ellebex.toro.util.client;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

/**
 * An enum singleton needs no locking or lazy setup, and the same INSTANCE is returned for each
 * type that has no host config.
 */
public enum FallbackClientEntityConfig implements ClientEntityConfig {
    INSTANCE;

    /**
     * All three teaser slots (left, center and right) return the same ICON_WITH_TEASER_TEXT
     * teaser.
     */
    @Override
    public TeaserType getTeaserLeft() {
        return StaticTeaser.ICON_WITH_TEASER_TEXT;
    }

    @Override
    public TeaserType getTeaserCenter() {
        return StaticTeaser.ICON_WITH_TEASER_TEXT;
    }

    @Override
    public TeaserType getTeaserRight() {
        return StaticTeaser.ICON_WITH_TEASER_TEXT;
    }

    @Override
    public boolean isDisplayJoinChildPopupOnJoinEntity() {
        return false;
    }

    @Override
    public EntityDurationTimeOption getDurationTimeOption() {
        return EntityDurationTimeOption.OFF;
    }

    public boolean isShowDescriptionInSearchBadge() {
        return false;
    }

    /**
     * Logo, icon, entity type, closing date and free-text location are all reported inactive for a
     * type without its own config.
     */
    @Override
    public boolean isLogoActivated() {
        return false;
    }

    @Override
    public boolean isIconActivated() {
        return false;
    }

    public boolean isEntityTypeActivated() {
        return false;
    }

    @Override
    public boolean isClosingDateActivated() {
        return false;
    }

    @Override
    public boolean isFreetextLocationActivated() {
        return false;
    }

    @Override
    public boolean isParentEntityRequired() {
        return false;
    }

    @Override
    public boolean isNotifyMemberOnLocationChangeActivated() {
        return false;
    }

    @Override
    public boolean isNotifyMemberOnDurationTimeChangeActivated() {
        return false;
    }

    /**
     * The aggregate and stream-to-parents workstream options are both hidden and both default to
     * off, so each show flag agrees with its default flag.
     */
    public boolean isShowOptionAggregateWorkstream() {
        return false;
    }

    public boolean isDefaultAggregateWorkstream() {
        return false;
    }

    public boolean isShowOptionStreamWorkstreamToParents() {
        return false;
    }

    public boolean isDefaultStreamWorkstreamToParents() {
        return false;
    }

    @Override
    public boolean isShowNumberOfSubscribers() {
        return false;
    }

    /**
     * Returns an empty immutable multimap rather than null, so callers can iterate the privacy
     * rule authorities without a null check.
     */
    @Override
    public ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAvailableRuleAuthNames() {
        return ImmutableListMultimap.of();
    }

    @Override
    public ParentEntityConfig getParentEntityConfig(final EntityType parentEntityType) {
        // Builds a new ParentEntityConfig on each call. It keeps the given parent type, sets both
        // numeric settings to 0 and sets all four flags to false.
        return new ParentEntityConfig(parentEntityType, 0, 0, false, false, false, false);
    }

    /**
     * The empty set means no child entity types are allowed under a type that falls back.
     */
    public Set<EntityType> getAllowedEntityChildTypes() {
        return ImmutableSet.of();
    }

    @Override
    public IconType getIcon() {
        return IconType.SITEMAP;
    }

    /**
     * Reviewers are optional for release, but when they are picked the selection uses type-ahead.
     */
    @Override
    public boolean areReviewersMandatoryForRelease() {
        return false;
    }

    @Override
    public boolean useTypeAheadForReviewerSelection() {
        return true;
    }

    public boolean isReleaseProcessMandatory() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public boolean isEnableBrowserSearch() {
        return false;
    }

    @Override
    public ImmutableList<DynamicAttributeConfig> getDynamicAttributesConfig() {
        return ImmutableList.of();
    }

    @Override
    public ImmutableSet<EntityType> getSuggestParentsForTypes() {
        return ImmutableSet.of();
    }

    @Override
    public boolean isAuthorChangeableOnRelease() {
        return false;
    }

    public boolean isAddContentButtonEnabled() {
        return true;
    }

    /**
     * In the release data, activation date, expiration date and reviewer comment are VISIBLE,
     * while version type and change message are MANDATORY.
     */
    @Override
    public EntityVersionReleaseDataOption getReleaseActivationDateVisibility() {
        return EntityVersionReleaseDataOption.VISIBLE;
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseExpirationDateVisibility() {
        return EntityVersionReleaseDataOption.VISIBLE;
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseVersionTypeVisibility() {
        return EntityVersionReleaseDataOption.MANDATORY;
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseChangeMessageVisibility() {
        return EntityVersionReleaseDataOption.MANDATORY;
    }

    @Override
    public EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility() {
        return EntityVersionReleaseDataOption.VISIBLE;
    }

    @Override
    public ImmutableSet<EntityType> getVisibleParentAssignmentTypes() {
        return ImmutableSet.of();
    }

    /**
     * Duplicate entity names are checked even for a type without its own config.
     */
    @Override
    public boolean isCheckEntityDuplicateName() {
        return true;
    }

    @Override
    public Range getVersionReviewerRange() {
        return Range.UNRESTRICTED_NON_ZERO;
    }

    public boolean isEntityNamePreset() {
        return false;
    }

    @Override
    public boolean isShowArchiveSearchFilter() {
        return false;
    }

    public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType() {
        return WorkstreamMessageImagePresentationType.AUTHOR;
    }

    public boolean isShowSaveButton() {
        return true;
    }

    @Override
    public EntityMemberWorkflow getEntityMemberWorkflow() {
        // Delegates to EntityMemberWorkflow.getDefault() instead of fixing a constant here, so
        // this value follows that default.
        return EntityMemberWorkflow.getDefault();
    }

    @Override
    public ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchiveFlag() {
        // With the empty multimap, no entity status is mapped to either archive flag, true or
        // false.
        return ImmutableSetMultimap.of();
    }

    @Override
    public ImmutableSet<FilterType> getHierarchyFilterTypes() {
        return ImmutableSet.of();
    }

    @Override
    public boolean isShowEntityStatusSearchFilter() {
        return false;
    }

    @Override
    public ImmutableList<EntityTab> getEntityTabOrder() {
        return ImmutableList.of();
    }

    @Override
    public SortType getNavigatorSortType() {
        // The navigator sorts by ACTIVITY but is not searchable.
        return SortType.ACTIVITY;
    }

    @Override
    public boolean isNavigatorSearchable() {
        return false;
    }

    @Override
    public boolean isRedirectToSurveyOnNewMemberEnabled() {
        return false;
    }
}
