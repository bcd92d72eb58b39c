/*
 * Rejects a dynamic attribute whose multiplicity has a negative minimum, or a maximum below one or
 * below its minimum, by throwing OptionTypeException with the given position, which may be null; a
 * multiplicity without maximum only gets the minimum check.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.business.OptionType.OptionTypeException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks the configuration of one dynamic attribute: its multiplicity must be a valid range.
 */
public final class DynamicAttributeConfigValidator implements OptionValidator<DynamicAttributeConfig> {

    /**
     * The validator holds no state, so this single instance can be shared.
     */
    public static final DynamicAttributeConfigValidator INSTANCE = new DynamicAttributeConfigValidator();

    private DynamicAttributeConfigValidator() {
        // see INSTANCE
    }

    @Override
    public void validate(@Nullable final ConfFilePosition pos, @Nonnull final DynamicAttributeConfig value) throws OptionTypeException {
        final Range multiplicity = value.getMultiplicity();
        if (multiplicity.getMin() < 0) {
            throw new OptionTypeException(pos, "The multiplicity of the attribute " + value.getId() + " may not be negative: " + multiplicity);
        }
        // Math.max makes the maximum cover both rules at once: min 0, max 0 fails because 0 < 1;
        // min 3, max 2 fails because 2 < 3; min 0, max 1 passes.
        if (multiplicity.hasMaximum() && multiplicity.getMax().longValue() < Math.max(1, multiplicity.getMin())) {
            throw new OptionTypeException(pos, "The multiplicity of the attribute " + value.getId()
                    + " must allow at least one value and not less than its minimum: " + multiplicity);
        }
    }
}
