/*
 * Reads and writes the reviews of entity versions in the "EntityVersionReview" namespace, passing
 * review status values to the statements as enum constant names. Reviews are fetched per version,
 * singly by status or reviewer, or as a page per reviewer together with a total count. Reviewers
 * are read per entity, either limited to versions in given statuses or unfiltered, and
 * forAllReviewers streams entity and reviewer pairs into a callback. Each method that takes a set
 * returns an empty result, 0 or nothing for an empty set without a query.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.EntityVersionReviewDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;
import de.braretix.onx.container.shared.model.db.DBEntityVersionReview;

import java.util.ArrayList;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityVersionReviewDAO} (namespace "EntityVersionReview").
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionReviewDAO implements EntityVersionReviewDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityVersionReviewDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityVersionReview");
    }

    @Override
    public ImmutableListMultimap<EntityVersionId, DBEntityVersionReview> getReviewsForVersions(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        // A version can have several reviews, so rows are grouped as lists under their
        // entityVersionId column.
        return _statementBuilder.select("getReviewsForVersions").partition("versionIds", versionIds)
                .asListMultimap("entityVersionId", null);
    }

    @Override
    public DBEntityVersionReview getNextReviewWithStatus(final EntityVersionId versionId, final EntityVersionReviewStatus status) {
        // The status goes in as its constant name under the key reviewStatus, as in
        // updateReviewStatus and the per-person queries.
        return _statementBuilder.select("getNextReviewWithStatus").param("versionId", versionId, "reviewStatus", status.name())
                .asObject();
    }

    @Override
    public DBEntityVersionReview getReviewFromPerson(final EntityVersionId versionId, final PersonId reviewerId) {
        return _statementBuilder.select("getReviewFromPerson").param("versionId", versionId, "reviewerId", reviewerId).asObject();
    }

    @Override
    public void updateReviewStatus(final EntityVersionId versionId, final PersonId reviewerId,
            final EntityVersionReviewStatus status) {
        _statementBuilder.update("updateReviewStatus")
                .param("versionId", versionId, "reviewerId", reviewerId, "reviewStatus", status.name());
    }

    @Override
    public void createReview(final DBEntityVersionReview review) {
        // The review object itself is the parameter, and nothing is read back from the insert,
        // unlike insertVersion in the version DAO.
        _statementBuilder.insert("createReview").param(review);
    }

    @Override
    public ListAndCount<DBEntityVersionReview> getInReviewForPerson(final int offset, final int limit, final PersonId reviewerId) {
        // Both queries below use this same status name, so the count and the page describe the
        // same set of reviews.
        final String inReview = EntityVersionReviewStatus.IN_REVIEW.name();
        final int count = _statementBuilder.select("countReviewsOfPersonWithStatus")
                .param("reviewerId", reviewerId, "reviewStatus", inReview).asCount();
        // With no reviews or a non-positive limit, only the count is returned and the page query
        // is skipped. For example, count 12 with offset 10 and limit 5 runs the page query and
        // returns 12 with its rows, while count 0 stops here.
        if (count == 0 || limit <= 0) {
            return new ListAndCount<>(count);
        }
        return new ListAndCount<>(count, _statementBuilder.select("getReviewsOfPersonWithStatus")
                .param("reviewerId", reviewerId, "reviewStatus", inReview, "offset", offset, "limit", limit)
                .<DBEntityVersionReview>asList());
    }

    @Override
    public int forAllReviewers(final ImmutableSet<EntityStatusId> statusIds, final BiConsumer<EntityId, PersonId> consumer) {
        if (statusIds.isEmpty()) {
            return 0;
        }
        // Each row's entityId and reviewerId columns go to the consumer, and the int returned is
        // what executeWithBiConsumer reports.
        return _statementBuilder.select("getReviewersOfVersionsWithStatus")
                .param("statusIds", new ArrayList<>(statusIds))
                .executeWithBiConsumer("entityId", "reviewerId", consumer);
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getEntityVersionReviewer(final Set<EntityId> entityIds,
            final ImmutableSet<EntityStatusId> statusIds) {
        if (entityIds.isEmpty() || statusIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // The status ids are passed as an ArrayList copy in the fixed parameter map, next to the
        // partitioned entity ids.
        return _statementBuilder.select("getReviewersOfEntitiesWithStatus")
                .partition("entityIds", entityIds, ImmutableMap.of("statusIds", new ArrayList<>(statusIds)))
                .asSetMultimap("entityId", "reviewerId");
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getAllPossibleReviewers(final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Groups reviewers per entity the same way as above, but with no status filter.
        return _statementBuilder.select("getAllReviewersOfEntities").partition("entityIds", entityIds)
                .asSetMultimap("entityId", "reviewerId");
    }

    @Override
    public void deleteReviewsOfVersions(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return;
        }
        // The empty map means the delete gets no fixed parameters beyond the partitioned version
        // ids.
        _statementBuilder.delete("deleteReviewsOfVersions").partition("versionIds", versionIds, ImmutableMap.<String, Object>of());
    }
}
