package de.braretix.onx.common.shared.model.attributes;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

/**
 * An attribute whose value is computed from other (number) attributes of the entity, e.g. their sum;
 * it cannot be entered.
 */
public class ArithmeticOperationInput implements Input {

    /**
     * The operations.
     */
    public enum Operator {
        /**
         * PLUS is the only operator; apply is abstract, so every new constant needs its own body.
         */
        PLUS {
            @Override
            public BigDecimal apply(final BigDecimal left, final BigDecimal right) {
                // BigDecimal addition is exact and keeps the larger scale, e.g. 1.5 + 2.25 = 3.75
                // and 1.50 + 2 = 3.50.
                return left.add(right);
            }
        };

        /**
         * @return the result of the operation on the operands
         */
        @Nonnull
        public abstract BigDecimal apply(@Nonnull BigDecimal left, @Nonnull BigDecimal right);
    }

    private static final long serialVersionUID = 1L;

    private Operator _operator;

    private ImmutableSet<DynamicAttributeId> _fields;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected ArithmeticOperationInput() {
        // For serialization
    }

    /**
     * The fields are stored as given; being an ImmutableSet, they cannot change afterwards.
     */
    public ArithmeticOperationInput(@Nonnull final Operator operator, @Nonnull final ImmutableSet<DynamicAttributeId> fields) {
        _operator = operator;
        _fields = fields;
    }

    /**
     * @param fieldNames the ids of the attributes the operation uses
     */
    @Nonnull
    public static ArithmeticOperationInput createFromFieldNames(@Nonnull final Operator operator, @Nonnull final Iterable<String> fieldNames) {
        // The set builder drops a repeated name, so a field listed twice is used once; the order
        // of first appearance is kept.
        final ImmutableSet.Builder<DynamicAttributeId> fields = ImmutableSet.builder();
        for (final String name : fieldNames) {
            // The names are not checked against any configuration here.
            fields.add(new DynamicAttributeId(name));
        }
        return new ArithmeticOperationInput(operator, fields.build());
    }

    @Nonnull
    public Operator getOperator() {
        return _operator;
    }

    /**
     * @return the attributes the operation uses
     */
    @Nonnull
    public ImmutableSet<DynamicAttributeId> getFields() {
        return _fields;
    }

    @Override
    public <T> T accept(final InputVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
