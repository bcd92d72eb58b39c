/*
 * Bridges the ValidEntityVersionReleaseData constraint to EntityVersionValidationService: Bean
 * Validation calls isValid on an EntityVersionReleaseData, and this validator passes the value and
 * the validation context straight on, so the service decides every rule and writes every violation
 * message.
 */
package de.braretix.onx.container.server.model.validation.validator;

import de.braretix.onx.container.business.EntityVersionValidationService;
import de.braretix.onx.container.server.model.validation.ValidEntityVersionReleaseData;
import de.braretix.onx.container.shared.server.model.EntityVersionReleaseData;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Checks {@link ValidEntityVersionReleaseData} through the {@link EntityVersionValidationService} (created
 * by the Spring-aware constraint validator factory of JucoValidator).
 */
public class EntityVersionReleaseDataValidator
        implements ConstraintValidator<ValidEntityVersionReleaseData, EntityVersionReleaseData> {

    @Autowired
    private EntityVersionValidationService _entityVersionValidationService;

    @Override
    public boolean isValid(final EntityVersionReleaseData value, final ConstraintValidatorContext context) {
        // The context is passed along so the service can report its own violations, and a null
        // value reaches the service too.
        return _entityVersionValidationService.isValidReleaseData(value, context);
    }
}
