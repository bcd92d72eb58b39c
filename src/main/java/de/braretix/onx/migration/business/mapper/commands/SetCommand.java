package de.braretix.onx.migration.business.mapper.commands;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Writes the imported values of one field into an import model.
 *
 * @param <T> type of the import model
 */
@FunctionalInterface
@ParametersAreNonnullByDefault
public interface SetCommand<T> {

    /**
     * @param importModel the model to fill
     * @param values the imported values of the field, may be empty
     * @param parameterAccess access to the parameters of the field mapping
     */
    void set(T importModel, List<Object> values, ParameterAccessor parameterAccess);

    /**
     * Parameters of the field mapping and the import mode.
     */
    @ParametersAreNonnullByDefault
    interface ParameterAccessor {

        /**
         * A parameter of the field mapping, or null if not set.
         */
        @CheckForNull
        String getParameter(String parameterName);

        /**
         * True if missing or empty imported values shall clear the existing values.
         */
        boolean synchronize();
    }
}
