/*
 * Turns a SetCommand on a person import model into one on its DBPerson: the final set method
 * passes the model's person, the values and the parameters to setValue, which subclasses
 * implement.
 */
package de.braretix.onx.migration.business.mapper.commands;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A command that writes into the {@link DBPerson} of the import model.
 */
@ParametersAreNonnullByDefault
public abstract class DBPersonImportCommand implements SetCommand<PersonImportModel<?>> {

    @Override
    public final void set(final PersonImportModel<?> importModel, final List<Object> values,
            final ParameterAccessor parameterAccess) {
        setValue(importModel.getPerson(), values, parameterAccess);
    }

    protected abstract void setValue(DBPerson person, List<Object> values, ParameterAccessor parameterAccess);
}
