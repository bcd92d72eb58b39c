package de.braretix.onx.common.business.configfile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.Range;

import javax.annotation.Nonnull;

/**
 * The reviewer options of an entity type in the configuration file (ENTITY_VERSION_REVIEWER_OPTIONS):
 * how many reviewers a release needs (REVIEWER_RANGE) and, per review stage, the names of the roles
 * whose holders may review (REVIEWERS_FOR_STAGES).
 */
public final class EntityVersionReviewerConfigModel {

    /**
     * One instance shared by every caller. The empty list means no stage limits its reviewers to
     * roles.
     */
    private static final EntityVersionReviewerConfigModel DEFAULT_INSTANCE = new EntityVersionReviewerConfigModel(
            Range.UNRESTRICTED_NON_ZERO, ImmutableList.<ImmutableSet<String>> of());

    private final Range _reviewerRange;

    private final ImmutableList<ImmutableSet<String>> _reviewersForStages;

    /**
     * Both arguments are stored as given. The outer list is indexed by review stage, and each set
     * holds the role names allowed at that stage.
     */
    public EntityVersionReviewerConfigModel(@Nonnull final Range reviewerRange,
            @Nonnull final ImmutableList<ImmutableSet<String>> reviewersForStages) {
        _reviewerRange = reviewerRange;
        _reviewersForStages = reviewersForStages;
    }

    /**
     * @return the options used where the configuration file sets none: at least one reviewer, no
     *         stage restricted to roles
     */
    @Nonnull
    public static EntityVersionReviewerConfigModel getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Nonnull
    public Range getReviewerRange() {
        return _reviewerRange;
    }

    /**
     * @return per stage the role names of the possible reviewers
     */
    @Nonnull
    public ImmutableList<ImmutableSet<String>> getReviewersForStages() {
        return _reviewersForStages;
    }

    /**
     * @return the same as {@link #getReviewersForStages()}
     */
    @Nonnull
    public ImmutableList<ImmutableSet<String>> getReviewers() {
        return _reviewersForStages;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("reviewerRange", _reviewerRange)
                .add("reviewersForStages", _reviewersForStages).toString();
    }
}
