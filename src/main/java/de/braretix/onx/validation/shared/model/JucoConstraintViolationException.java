package de.braretix.onx.validation.shared.model;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Thrown when data sent to the server violates constraints; the client shows the violations at the
 * properties they are about. Unchecked, as it is thrown through lambdas and rethrown without throws
 * clauses.
 */
public class JucoConstraintViolationException extends RuntimeException {

    /**
     * Bump when the serialized form changes; the server and client must agree on it.
     */
    private static final long serialVersionUID = 1L;

    private ImmutableSet<JucoConstraintViolation> _constraintViolations;

    /**
     * For serialization.
     */
    protected JucoConstraintViolationException() {
        // Empty rather than null, so getConstraintViolations keeps its @Nonnull promise after
        // deserialization.
        _constraintViolations = ImmutableSet.of();
    }

    public JucoConstraintViolationException(@Nonnull final ImmutableSet<JucoConstraintViolation> constraintViolations) {
        // The message lists the violations, so a logged exception shows them.
        super(constraintViolations.toString());
        _constraintViolations = constraintViolations;
    }

    /**
     * @throws JucoConstraintViolationException if there are violations
     */
    public static void check(@Nonnull final ImmutableSet<JucoConstraintViolation> constraintViolations)
            throws JucoConstraintViolationException {
        // An empty set passes silently, so callers may call this after every validation.
        if (!constraintViolations.isEmpty()) {
            throw new JucoConstraintViolationException(constraintViolations);
        }
    }

    @Nonnull
    public ImmutableSet<JucoConstraintViolation> getConstraintViolations() {
        return _constraintViolations;
    }
}
