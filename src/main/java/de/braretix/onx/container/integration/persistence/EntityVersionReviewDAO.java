package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersionReview;

import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The reviews of entity versions: one row per version and reviewer, in review order.
 */
public interface EntityVersionReviewDAO {

    /**
     * The reviews of the versions, each list in review order.
     */
    @Nonnull
    ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> getReviewsForVersions(@Nonnull Set<EntityVersionId> versionIds);

    /**
     * The review with the lowest review order that has the status.
     */
    @CheckForNull
    DBEntityVersionReview getNextReviewWithStatus(@Nonnull EntityVersionId versionId, @Nonnull EntityVersionReviewStatus status);

    /**
     * The review of the reviewer on the version, or null if there is none. There is one row per
     * version and reviewer, so at most one review can match.
     */
    @CheckForNull
    DBEntityVersionReview getReviewFromPerson(@Nonnull EntityVersionId versionId, @Nonnull PersonId reviewerId);

    /**
     * Changes only the status of the one row of the version and reviewer. The review order stays
     * as it is, so getNextReviewWithStatus still finds rows by that order afterwards.
     */
    void updateReviewStatus(@Nonnull EntityVersionId versionId, @Nonnull PersonId reviewerId,
            @Nonnull EntityVersionReviewStatus status);

    /**
     * Adds one row. A second review by the same reviewer on the same version would break the
     * one-row-per-version-and-reviewer rule of this interface.
     */
    void createReview(@Nonnull DBEntityVersionReview review);

    /**
     * One page of the reviews of the person that are in review now, oldest first.
     */
    @Nonnull
    ListAndCount<DBEntityVersionReview> getInReviewForPerson(int offset, int limit, @Nonnull PersonId reviewerId);

    /**
     * Passes every reviewer of a version in one of the status with the entity of the version.
     *
     * @return the number of rows passed
     */
    int forAllReviewers(@Nonnull ImmutableSet<EntityStatusId> statusIds, @Nonnull BiConsumer<EntityId, PersonId> consumer);

    /**
     * The reviewers of the versions of the entities in one of the status, by entity.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getEntityVersionReviewer(@Nonnull Set<EntityId> entityIds,
            @Nonnull ImmutableSet<EntityStatusId> statusIds);

    /**
     * Every person that is reviewer of any version of the entities, by entity.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getAllPossibleReviewers(@Nonnull Set<EntityId> entityIds);

    /**
     * Deletes the reviews of the versions.
     */
    void deleteReviewsOfVersions(@Nonnull Set<EntityVersionId> versionIds);
}
