package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.server.model.export.EntityExportData;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Reads the data of the entity exports.
 */
public interface EntityDataExportDAO {

    /**
     * The entities created at or after start and before end, oldest first.
     */
    @Nonnull
    ImmutableList<EntityExportData> getEntityExportData(@Nonnull Date startCreateDate, @Nonnull Date endCreateDate);
}
