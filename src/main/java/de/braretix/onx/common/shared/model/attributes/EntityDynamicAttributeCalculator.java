package de.braretix.onx.common.shared.model.attributes;

import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Computes the values of the dynamic attributes of an entity from its entered values: an attribute
 * with an {@link ArithmeticOperationInput} gets the result of the operation on the numbers of its
 * fields, every other attribute keeps its entered values (GWT translatable).
 */
public class EntityDynamicAttributeCalculator {

    /**
     * Keyed by attribute id; a later value with the same id replaces an earlier one.
     */
    private final Map<DynamicAttributeId, DynamicAttributeEditModel> _values = new HashMap<DynamicAttributeId, DynamicAttributeEditModel>();

    /**
     * @param values the entered values of the entity
     */
    public EntityDynamicAttributeCalculator(@Nonnull final Iterable<DynamicAttributeEditModel> values) {
        for (final DynamicAttributeEditModel value : values) {
            // Null entries are skipped instead of failing.
            if (value != null) {
                _values.put(value.getId(), value);
            }
        }
    }

    /**
     * @return the values of the attributes of the configs (attributes without value left out)
     */
    @Nonnull
    public ImmutableList<DynamicAttributeEditModel> calculateDynamicAttributes(@Nonnull final Iterable<DynamicAttributeConfig> configs) {
        final ImmutableList.Builder<DynamicAttributeEditModel> result = ImmutableList.builder();
        for (final DynamicAttributeConfig config : configs) {
            final DynamicAttributeEditModel value = calculateDynamicAttributes(config);
            // An attribute with neither an entered nor a computed value is left out, so the result
            // can be shorter than the configs.
            if (value != null) {
                result.add(value);
            }
        }
        return result.build();
    }

    /**
     * @return the value of the attribute, null if it has none
     */
    @CheckForNull
    public DynamicAttributeEditModel calculateDynamicAttributes(@Nonnull final DynamicAttributeConfig config) {
        // For a computed attribute, any value entered for the attribute itself is ignored.
        if (config.getInput() instanceof ArithmeticOperationInput) {
            final ArithmeticOperationInput operation = (ArithmeticOperationInput) config.getInput();
            BigDecimal result = null;
            for (final DynamicAttributeId field : operation.getFields()) {
                final DynamicAttributeEditModel fieldValue = _values.get(field);
                // A field without a value is skipped, not counted as zero.
                if (fieldValue == null) {
                    continue;
                }
                for (final String value : fieldValue.getValues()) {
                    final BigDecimal number = parse(value);
                    // Blank or unparsable values are skipped too. The first number starts the
                    // result, e.g. the values "2" and "1,5" give 3.5.
                    if (number != null) {
                        result = result == null ? number : operation.getOperator().apply(result, number);
                    }
                }
            }
            // Without any number the result is null, not zero. Trailing zeros are stripped and no
            // exponent is written: 1.50 + 2.50 gives "4", and 60 + 40 gives "100", not "1E+2".
            return result == null ? null
                : new DynamicAttributeEditModel(config.getId(), ImmutableList.of(result.stripTrailingZeros().toPlainString()));
        }
        return _values.get(config.getId());
    }

    @CheckForNull
    private static BigDecimal parse(@Nullable final String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            // A comma counts as the decimal point, so "1,5" is 1.5; a value with both separators,
            // like "1.000,5", fails and is skipped.
            return new BigDecimal(value.trim().replace(',', '.'));
        } catch (final NumberFormatException e) {
            return null;
        }
    }
}
