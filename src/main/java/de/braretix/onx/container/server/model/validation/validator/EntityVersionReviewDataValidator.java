/*
 * Bridges the ValidEntityVersionReviewData constraint to EntityVersionValidationService and picks
 * one of three service checks by the review step set on the annotation. Bean Validation calls
 * initialize with the annotation before isValid, so the step is stored first. The same instance
 * then uses that step for each value it checks.
 */
package de.braretix.onx.container.server.model.validation.validator;

import de.braretix.onx.container.business.EntityVersionValidationService;
import de.braretix.onx.container.server.model.validation.ValidEntityVersionReviewData;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Checks {@link ValidEntityVersionReviewData} for its review step through the
 * {@link EntityVersionValidationService} (created by the Spring-aware constraint validator factory of
 * JucoValidator).
 */
public class EntityVersionReviewDataValidator
        implements ConstraintValidator<ValidEntityVersionReviewData, EntityVersionReviewData> {

    @Autowired
    private EntityVersionValidationService _entityVersionValidationService;

    /**
     * Set only in initialize, and isValid needs it to be non-null before the switch.
     */
    private ValidEntityVersionReviewData.Check _check;

    @Override
    public void initialize(final ValidEntityVersionReviewData constraint) {
        _check = constraint.check();
    }

    @Override
    public boolean isValid(final EntityVersionReviewData value, final ConstraintValidatorContext context) {
        // Example: check = DECLINE runs isValidReviewDataForDecline, while REVIEW, the
        // annotation's default, falls through to the last branch.
        switch (_check) {
        case ACCEPT:
            return _entityVersionValidationService.isValidReviewDataForAccept(value, context);
        case DECLINE:
            return _entityVersionValidationService.isValidReviewDataForDecline(value, context);
        default:
            return _entityVersionValidationService.isValidReviewData(value, context);
        }
    }
}
