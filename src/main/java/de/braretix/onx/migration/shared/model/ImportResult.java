/*
 * Holds nine values of one import run. All of them are set together in the constructor and only
 * read afterwards. No check ties the counts to each other, so the processed count need not equal
 * the sum of the others unless the caller makes it so.
 */
package de.braretix.onx.migration.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Statistics of a finished import, sent to the client.
 */
public class ImportResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The fields are not final so the no-argument constructor can leave the counts at 0 and the
     * dates null for serialization to fill in.
     */
    private int _processedCount;
    private int _insertedCount;
    private int _updatedCount;
    private int _failedCount;
    private int _skippedCount;
    private DateWithoutTimezone _startDate;
    private DateWithoutTimezone _endDate;
    private int _successfulImports;
    private int _failedImports;

    /**
     * Used only by serialization.
     */
    @Deprecated
    public ImportResult() {
    }

    /**
     * Stores each argument as given, with no range or null checks; a negative count, for example,
     * is kept.
     */
    public ImportResult(final int processedCount, final int insertedCount, final int updatedCount,
            final int failedCount, final int skippedCount, final DateWithoutTimezone startDate,
            final DateWithoutTimezone endDate, final int successfulImports, final int failedImports) {
        _processedCount = processedCount;
        _insertedCount = insertedCount;
        _updatedCount = updatedCount;
        _failedCount = failedCount;
        _skippedCount = skippedCount;
        _startDate = startDate;
        _endDate = endDate;
        _successfulImports = successfulImports;
        _failedImports = failedImports;
    }

    public int getProcessedCount() {
        return _processedCount;
    }

    public int getInsertedCount() {
        return _insertedCount;
    }

    public int getUpdatedCount() {
        return _updatedCount;
    }

    public int getFailedCount() {
        return _failedCount;
    }

    public int getSkippedCount() {
        return _skippedCount;
    }

    @Nonnull
    public DateWithoutTimezone getStartDate() {
        return _startDate;
    }

    /**
     * Null while the import has not finished.
     */
    @CheckForNull
    public DateWithoutTimezone getEndDate() {
        // Only the constructor sets the end date, so it never changes after construction.
        return _endDate;
    }

    /**
     * Number of successfully imported batches.
     */
    public int getSuccessfulImports() {
        return _successfulImports;
    }

    /**
     * Number of failed imports.
     */
    public int getFailedImports() {
        return _failedImports;
    }

    @Override
    public String toString() {
        // Lists all nine values in constructor order; a null date prints as "null".
        return "ImportResult[processed=" + _processedCount + ", inserted=" + _insertedCount + ", updated="
                + _updatedCount + ", failed=" + _failedCount + ", skipped=" + _skippedCount + ", start=" + _startDate
                + ", end=" + _endDate + ", successfulImports=" + _successfulImports + ", failedImports="
                + _failedImports + "]";
    }
}
