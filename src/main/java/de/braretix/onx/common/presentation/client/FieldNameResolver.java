package de.braretix.onx.common.presentation.client;

import de.braretix.onx.common.shared.model.BadgeField;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Used to turn badge fields into labels; implementations must always return a non-null name.
 */
@ParametersAreNonnullByDefault
public interface FieldNameResolver {

    /**
     * Given a {@link de.braretix.onx.common.shared.model.BadgeField}, returns the Human Readable name of the
     * Field. May not return {@code null}
     *
     * @param field the field
     * @return the human readable name
     */
    @Nonnull
    String resolveFieldName(final BadgeField field);

}
