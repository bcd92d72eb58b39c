package de.braretix.onx.migration.business;

import javax.annotation.Nonnull;

/**
 * An import from a CSV file.
 */
public interface CSVImportDataProvider {

    /**
     * Path of the CSV file the import reads; an uploaded file is stored there.
     */
    @Nonnull
    String getCsvFilename();
}
