package de.braretix.onx.validation;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoValidationNode;
import de.braretix.onx.validation.shared.model.JucoValidationPath;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;
import org.springframework.validation.beanvalidation.SpringConstraintValidatorFactory;

/**
 * Validates beans with Bean Validation and gives the violations in the form the client understands.
 * While a bean is validated, the authorization context of the validation is available to the constraint
 * validators through {@link #getCurrentAuthorizationContext()}.
 */
@Component
public class JucoValidator {

    /**
     * Static so that constraint validators can read the context through the static getter without
     * a reference to this bean.
     */
    private static final ThreadLocal<AuthorizationCheckContextWithUserId> CURRENT_AUTHORIZATION_CONTEXT = new ThreadLocal<>();

    /**
     * Must be volatile for the double-checked locking in getValidator, so other threads see a
     * fully built validator.
     */
    private volatile Validator _validator;

    @Autowired
    private AutowireCapableBeanFactory _beanFactory;

    /**
     * @return the authorization context of the validation running in this thread, null outside of a
     *         validation
     */
    @CheckForNull
    public static AuthorizationCheckContextWithUserId getCurrentAuthorizationContext() {
        return CURRENT_AUTHORIZATION_CONTEXT.get();
    }

    /**
     * @param authCtx the user on whose behalf the bean is validated
     * @param bean the bean to validate
     * @param groups the validation groups to check
     * @return the violated constraints, empty if the bean is valid
     */
    @Nonnull
    public ImmutableSet<JucoConstraintViolation> validate(@Nonnull final AuthorizationCheckContextWithUserId authCtx,
            @Nonnull final Object bean, @Nonnull final Class<?>... groups) {
        // The previous value is saved so a nested validate call on the same thread restores the
        // outer context afterwards.
        final AuthorizationCheckContextWithUserId previous = CURRENT_AUTHORIZATION_CONTEXT.get();
        CURRENT_AUTHORIZATION_CONTEXT.set(authCtx);
        try {
            final ImmutableSet.Builder<JucoConstraintViolation> result = ImmutableSet.builder();
            for (final ConstraintViolation<Object> violation : getValidator().validate(bean, groups)) {
                result.add(new JucoConstraintViolation(violation.getMessage(), toPath(violation.getPropertyPath())));
            }
            return result.build();
        } finally {
            // remove() rather than set(null), so pooled threads keep no entry once the outermost
            // validation ends.
            if (previous == null) {
                CURRENT_AUTHORIZATION_CONTEXT.remove();
            } else {
                CURRENT_AUTHORIZATION_CONTEXT.set(previous);
            }
        }
    }

    @CheckForNull
    private static JucoValidationPath toPath(@CheckForNull final Path path) {
        // A null path becomes a null property path, which the violation treats as being about the
        // whole bean.
        if (path == null) {
            return null;
        }
        final ImmutableList.Builder<JucoValidationNode> nodes = ImmutableList.builder();
        for (final Path.Node node : path) {
            // getIndex is null for nodes that are not elements of an indexed collection.
            nodes.add(new JucoValidationNode(node.getName(), node.getIndex()));
        }
        return new JucoValidationPath(nodes.build());
    }

    /**
     * The validator is created on first use from the Bean Validation provider on the classpath; its
     * constraint validators are created by Spring, so they can use the services.
     */
    @Nonnull
    private Validator getValidator() {
        Validator validator = _validator;
        if (validator == null) {
            // Second check under the lock, so concurrent first calls build only one factory.
            synchronized (this) {
                validator = _validator;
                if (validator == null) {
                    final ValidatorFactory factory = Validation.byDefaultProvider().configure()
                            .constraintValidatorFactory(new SpringConstraintValidatorFactory(_beanFactory))
                            .buildValidatorFactory();
                    validator = factory.getValidator();
                    // Assigned only after the validator is built, so unsynchronized readers never
                    // see a partial one.
                    _validator = validator;
                }
            }
        }
        return validator;
    }
}
