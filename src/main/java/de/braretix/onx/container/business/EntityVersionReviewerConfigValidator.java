/*
 * Rejects an entity type's reviewer configuration when its reviewer range is malformed or it has
 * more stages than the range's maximum, and reports the config file position in the exception.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.model.EntityVersionReviewerConfigModel;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.container.business.OptionType.OptionTypeException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks the reviewer configuration of an entity type: the number of reviewers must be a valid
 * range that allows the configured review stages.
 */
public final class EntityVersionReviewerConfigValidator implements OptionValidator<EntityVersionReviewerConfigModel> {

    /**
     * Holds no state, so one shared instance serves every check; the private constructor keeps it
     * the only one.
     */
    public static final EntityVersionReviewerConfigValidator INSTANCE = new EntityVersionReviewerConfigValidator();

    private EntityVersionReviewerConfigValidator() {
        // see INSTANCE
    }

    @Override
    public void validate(@Nullable final ConfFilePosition pos, @Nonnull final EntityVersionReviewerConfigModel value)
            throws OptionTypeException {
        final Range range = value.getReviewerRange();
        // && binds before ||, so this fails when min is negative or when a maximum exists below
        // min: min 2 with max 1 fails, and min 0 without a maximum passes.
        if (range.getMin() < 0 || range.hasMaximum() && range.getMax().longValue() < range.getMin()) {
            throw new OptionTypeException(pos, "REVIEWER_RANGE is no valid range: " + range);
        }
        final int stages = value.getReviewersForStages().size();
        // Checked only when a maximum exists: max 2 with 3 stages fails and 2 stages pass, while
        // min is never compared with the stage count.
        if (range.hasMaximum() && stages > range.getMax().longValue()) {
            throw new OptionTypeException(pos, "REVIEWERS_FOR_STAGES has " + stages + " stages, more than REVIEWER_RANGE allows: " + range);
        }
    }
}
