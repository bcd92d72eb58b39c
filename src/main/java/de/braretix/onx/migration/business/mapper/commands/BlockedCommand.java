/*
 * Writes the converted boolean into the blocked flag of the person import model;
 * BooleanImportCommand does the conversion and skips values that give no boolean.
 */
package de.braretix.onx.migration.business.mapper.commands;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sets whether the imported person is blocked.
 */
@ParametersAreNonnullByDefault
public class BlockedCommand extends BooleanImportCommand {

    @Override
    protected void setBoolean(final PersonImportModel<?> importModel, final boolean value) {
        importModel.setBlocked(value);
    }
}
