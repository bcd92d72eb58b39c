package de.braretix.onx.container.server.model.validation;

import de.braretix.onx.container.server.model.validation.validator.EntityVersionReviewDataValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The review data of an entity version must be valid for the review step (check) it is used for (checked
 * on the server by the EntityVersionValidationService; mapped onto EntityVersionReviewData, one check per
 * validation group, in META-INF/validation/entity-version-constraints.xml).
 */
@Documented
@Constraint(validatedBy = EntityVersionReviewDataValidator.class)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidEntityVersionReviewData {

    /** the review step the data is checked for */
    enum Check {
        /** dates and decline message length (default group) */
        REVIEW,
        /** accepting a release: the dates */
        ACCEPT,
        /** declining a release: a decline message of the right length */
        DECLINE
    }

    // This chooses which service check the validator runs. REVIEW is also the fallback for any
    // constant that has no case of its own there.
    Check check() default Check.REVIEW;

    String message() default "invalid review data";

    // Bean Validation requires groups and payload on every constraint annotation. Each group can
    // be mapped to a different check.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
