/*
 * Records one reviewer's part in reviewing an entity version: the version, the reviewer, the
 * inviter, the review status, the position in the review order and the last read time. Three
 * static Guava Functions map a review to its version id, to its reviewer id, or to the list of
 * persons involved, so collections of reviews can be mapped with Guava utilities. Each function
 * accepts a null review and yields null or an empty list for it.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Nullable;

/**
 * The review of a version by one reviewer, who was asked by the inviter. Reviewers review in their
 * order.
 */
public class DBEntityVersionReview implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null review maps to null, so a mapped collection can contain null ids.
     */
    public static final Function<DBEntityVersionReview, EntityVersionId> GET_ENTITY_VERSION_ID =
            new Function<DBEntityVersionReview, EntityVersionId>() {
                @Override
                public EntityVersionId apply(@Nullable final DBEntityVersionReview input) {
                    return input != null ? input.getEntityVersionId() : null;
                }
            };

    /**
     * Like GET_ENTITY_VERSION_ID, a null review yields null rather than throwing.
     */
    public static final Function<DBEntityVersionReview, PersonId> REVIEWER_TO_PERSON_ID = new Function<DBEntityVersionReview, PersonId>() {
        @Override
        public PersonId apply(@Nullable final DBEntityVersionReview input) {
            return input != null ? input.getReviewerId() : null;
        }
    };

    /**
     * Gives inviter and reviewer of a review (inviter first; missing ones are left out).
     */
    public static final Function<DBEntityVersionReview, Iterable<PersonId>> GET_INVITER_AND_REVIEWER =
            new Function<DBEntityVersionReview, Iterable<PersonId>>() {
                @Override
                public Iterable<PersonId> apply(@Nullable final DBEntityVersionReview input) {
                    // Guava's ImmutableList rejects null elements, so each id is checked before it
                    // is added. For example, inviter null and reviewer R gives [R], both set gives
                    // [inviter, R], and a null review gives an empty list.
                    final ImmutableList.Builder<PersonId> result = ImmutableList.builder();
                    if (input != null) {
                        if (input.getInviterId() != null) {
                            result.add(input.getInviterId());
                        }
                        if (input.getReviewerId() != null) {
                            result.add(input.getReviewerId());
                        }
                    }
                    return result.build();
                }
            };

    private EntityVersionId _entityVersionId;
    private PersonId _reviewerId;
    private PersonId _inviterId;
    private EntityVersionReviewStatus _reviewStatus;
    /**
     * Position of this reviewer in the review sequence, defaulting to 0; this class does not check
     * that positions are unique or contiguous.
     */
    private int _reviewOrder;
    /**
     * Stays null until setReadDate is called.
     */
    private Date _readDate;

    public EntityVersionId getEntityVersionId() {
        return _entityVersionId;
    }

    public void setEntityVersionId(final EntityVersionId entityVersionId) {
        _entityVersionId = entityVersionId;
    }

    public PersonId getReviewerId() {
        return _reviewerId;
    }

    public void setReviewerId(final PersonId reviewerId) {
        _reviewerId = reviewerId;
    }

    public PersonId getInviterId() {
        return _inviterId;
    }

    public void setInviterId(final PersonId inviterId) {
        _inviterId = inviterId;
    }

    public EntityVersionReviewStatus getReviewStatus() {
        return _reviewStatus;
    }

    public void setReviewStatus(final EntityVersionReviewStatus reviewStatus) {
        _reviewStatus = reviewStatus;
    }

    public int getReviewOrder() {
        return _reviewOrder;
    }

    public void setReviewOrder(final int reviewOrder) {
        _reviewOrder = reviewOrder;
    }

    /**
     * @return when the reviewer last read the version, or null
     */
    public Date getReadDate() {
        return _readDate;
    }

    public void setReadDate(final Date readDate) {
        _readDate = readDate;
    }
}
