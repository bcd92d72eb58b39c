package de.braretix.onx.common.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.Range;

import javax.annotation.Nonnull;

/**
 * Who reviews the versions of an entity type: how many reviewers are allowed and, per review stage,
 * the roles the reviewers are taken from.
 */
public class EntityVersionReviewerConfig {

    private final Range _reviewerRange;

    private final ImmutableList<ImmutableSet<Role>> _reviewers;

    public EntityVersionReviewerConfig(@Nonnull final Range reviewerRange, @Nonnull final ImmutableList<ImmutableSet<Role>> reviewers) {
        _reviewerRange = reviewerRange;
        // Both values are immutable, so they are kept without copying.
        _reviewers = reviewers;
    }

    /**
     * @return the allowed number of reviewers
     */
    @Nonnull
    public Range getReviewerRange() {
        return _reviewerRange;
    }

    /**
     * @return the roles of the reviewers, one set per review stage
     */
    @Nonnull
    public ImmutableList<ImmutableSet<Role>> getReviewers() {
        return _reviewers;
    }

    /**
     * @return true if the configuration names the roles of the reviewers of the stage
     */
    public boolean hasPredefinedReviewerRolesForStage(final int stage) {
        // The stage is a zero-based index into the list. Out of range or an empty role set gives
        // false; e.g. with two stages, stage 2 and stage -1 both give false.
        return stage >= 0 && stage < _reviewers.size() && !_reviewers.get(stage).isEmpty();
    }
}
