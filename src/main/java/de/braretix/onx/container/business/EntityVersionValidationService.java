/*
 * Declares the checks behind Bean Validation constraints on entity version release and review
 * data. The data checks return whether the value passes and receive the validator context, through
 * which violations can be reported. A further check decides whether a person may review a given
 * stage of an entity under a reviewer configuration.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityVersionReleaseData;

import javax.validation.ConstraintValidatorContext;

/**
 * Validates the release data of entity versions.
 */
public interface EntityVersionValidationService {

    boolean isValidReleaseData(EntityVersionReleaseData releaseData, ConstraintValidatorContext context);

    boolean isValidReviewData(EntityVersionReviewData data, ConstraintValidatorContext context);

    boolean isValidReviewDataForAccept(EntityVersionReviewData data, ConstraintValidatorContext context);

    boolean isValidReviewDataForDecline(EntityVersionReviewData data, ConstraintValidatorContext context);

    /**
     * Unlike the other checks, this one takes no validator context, so it gives only a yes or no
     * answer and reports no message.
     */
    boolean isValidReviewerForReviewStage(DBEntity entity, PersonId reviewerId, int reviewStage, EntityVersionReviewerConfig reviewerConfig);
}
