package de.braretix.onx.container.server.model.validation;

import de.braretix.onx.container.server.model.validation.validator.EntityVersionReleaseDataValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The release data of an entity version must fit the release process of the entity's type (checked on the
 * server by the EntityVersionValidationService; mapped onto EntityVersionReleaseData in
 * META-INF/validation/entity-version-constraints.xml).
 */
@Documented
@Constraint(validatedBy = EntityVersionReleaseDataValidator.class)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidEntityVersionReleaseData {

    // This default is used unless the validation service reports its own text through the context.
    String message() default "invalid release data";

    // Bean Validation requires groups and payload on every constraint annotation. groups decides
    // in which validation runs this check takes part.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
