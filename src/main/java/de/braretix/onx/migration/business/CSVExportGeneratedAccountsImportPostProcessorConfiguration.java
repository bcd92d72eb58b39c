package de.braretix.onx.migration.business;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;

import org.apache.commons.csv.CSVFormat;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Configuration of the CSV file the accounts created by an import are written to.
 */
public interface CSVExportGeneratedAccountsImportPostProcessorConfiguration {

    /**
     * The file is ';'-separated.
     */
    CSVFormat FORMAT = CSVFormat.DEFAULT.withDelimiter(';');

    /**
     * Encoding of the CSV file; anything that reads the file back must use the same charset.
     */
    Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Suffix of a backed-up file.
     */
    DateTimeFormatter BACKUP_FORMAT = DateTimeFormat.forPattern("yyyyMMdd-HHmmss");

    /**
     * Format of the import date column.
     */
    DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * True if the accounts are identified by email instead of the external id.
     */
    boolean getIdentifiedByEmail();

    /**
     * Column headers; all of them are required and must never be null.
     */
    @Nonnull
    String getIdColumnName();

    @Nonnull
    String getGivenNameColumnName();

    @Nonnull
    String getSurnameColumnName();

    @Nonnull
    String getEmailColumnName();

    @Nonnull
    String getPasswordColumnName();

    /**
     * Header of the import date column, whose values use DATE_FORMAT, 19 characters as
     * year-month-day hours:minutes:seconds.
     */
    @Nonnull
    String getDateColumnName();

    /**
     * Path of the CSV file.
     */
    @Nonnull
    String getOutputFilename();
}
