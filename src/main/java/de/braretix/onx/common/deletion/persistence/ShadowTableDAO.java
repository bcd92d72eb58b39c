package de.braretix.onx.common.deletion.persistence;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * The shadow tables that keep deleted data for the data retention time.
 */
public interface ShadowTableDAO {

    /**
     * @param retentionMinutes the data retention time in minutes (setting "Data Retention/minimum time")
     * @return the date before which archived data may be deleted
     */
    @Nonnull
    DateTime getDeleteBeforeDate(int retentionMinutes);

    /**
     * @return the names of all shadow tables
     */
    @Nonnull
    ImmutableList<String> getShadowTableNames();

    /**
     * Deletes the rows of the shadow table that were deleted before the date.
     *
     * @return the number of deleted rows
     */
    int deleteOldRecords(@Nonnull String shadowTableName, @Nonnull DateTime deleteBeforeDate);
}
