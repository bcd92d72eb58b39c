/*
 * Converts the first imported value to a Boolean and passes it to the subclass's setBoolean, and
 * makes no call when no Boolean results.
 */
package de.braretix.onx.migration.business.mapper.commands;

import com.google.common.collect.Iterables;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.BooleanUtils;

/**
 * Reads the first imported value as boolean ({@code Boolean} or a string like "true", "yes", "on",
 * "1") and hands it to {@link #setBoolean}; values that are no boolean are ignored.
 */
@ParametersAreNonnullByDefault
abstract class BooleanImportCommand implements SetCommand<PersonImportModel<?>> {

    /**
     * Final, so subclasses only decide where the value goes; an empty value list gives null and
     * leaves the model unchanged.
     */
    @Override
    public final void set(final PersonImportModel<?> importModel, final List<Object> values,
            final ParameterAccessor parameterAccess) {
        final Boolean value = toBoolean(Iterables.getFirst(values, null));
        if (value != null) {
            setBoolean(importModel, value);
        }
    }

    protected abstract void setBoolean(PersonImportModel<?> importModel, boolean value);

    @CheckForNull
    static Boolean toBoolean(@Nullable final Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // A number counts by its int value, so 2 is true and 0.5 is cut to 0 and so is false.
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            final String string = value.toString().trim();
            // Strings are trimmed and "1" and "0" are checked first, the rest going to
            // BooleanUtils. So " Yes " gives true, while "2" gives null and is skipped.
            return "1".equals(string) ? Boolean.TRUE
                    : "0".equals(string) ? Boolean.FALSE : BooleanUtils.toBooleanObject(string);
        }
        return null;
    }
}
