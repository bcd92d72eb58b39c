/*
 * Purges old rows from shadow tables along with old delete-action records, and only on the primary
 * cluster node. deleteOldRecords derives a cutoff date from the configured minimum retention time
 * and counts the delete actions older than it. Only when that count is positive does it fetch the
 * shadow table names and pass them to deleteRecords, which clears each table and then the old
 * delete actions inside one TransactionHelper callback.
 */
package de.braretix.onx.common.deletion.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.business.ShadowTablesDeleteProcess;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.deletion.persistence.ShadowTableDAO;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.server.business.ClusterConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service("shadowTablesDeleteProcess")
@ParametersAreNonnullByDefault
public class ShadowTablesDeleteProcessImpl implements ShadowTablesDeleteProcess {

  private static final Logger LOG = LoggerFactory.getLogger(ShadowTablesDeleteProcessImpl.class);

  private final Settings _settings;
  private final TransactionHelper _transactionHelper;
  private final ShadowTableDAO _shadowTableDAO;
  private final DeleteActionDAO _deleteActionDAO;
  private final ClusterConfiguration _clusterConfiguration;

  @Autowired
  public ShadowTablesDeleteProcessImpl(
      final Settings settings,
      final TransactionHelper transactionHelper,
      final ShadowTableDAO shadowTableDAO,
      final DeleteActionDAO deleteActionDAO,
      final ClusterConfiguration clusterConfiguration) {
    _settings = settings;
    _transactionHelper = transactionHelper;
    _shadowTableDAO = shadowTableDAO;
    _deleteActionDAO = deleteActionDAO;
    _clusterConfiguration = clusterConfiguration;
  }

  @Override
  public void deleteOldRecords() {
    // Non-primary nodes return at once, without logging or touching the database.
    if (!_clusterConfiguration.isPrimary()) {
      return;
    }

    LOG.info("ShadowTablesDeleteProcess started.");

    // Stays 0 when nothing qualifies or when an exception escapes, so the finally block then logs
    // 0 while the exception still propagates.
    Long totalDeleted = 0L;
    try {
      final DateTime deleteBeforeDate =
          _shadowTableDAO.getDeleteBeforeDate(_settings.getDataRetentionMinimumTime());

      // This count gates the whole purge: if no delete action predates the cutoff, the shadow
      // tables are left alone even if they hold old rows.
      final int numberOfOldDeleteActions = _deleteActionDAO.getNumberOfRecordsToDelete(deleteBeforeDate);
      
      // Don't do anything, if there is nothing to delete
      if (numberOfOldDeleteActions > 0) {
        final ImmutableList<String> shadowTableNames = _shadowTableDAO.getShadowTableNames();
        totalDeleted = deleteRecords(deleteBeforeDate, shadowTableNames);
      }
    } finally {
      LOG.info("ShadowTablesDeleteProcess finished. Deleted {} records in total.", totalDeleted);
    }
  }

  /**
   * Returns only the sum of shadow-table rows; the delete-action count is logged but not added.
   * For example, tables yielding 5 and 3 rows plus 2 delete actions return 8.
   */
  @Nonnull
  private Long deleteRecords(final DateTime deleteBeforeDate, final ImmutableList<String> shadowTableNames) {
    return
        _transactionHelper.doInTransaction(new TransactionCallback<Long>() {

          @Override
          public Long doInTransaction(final TransactionStatus status) {
            long deletedSum = 0;
            for (final String shadowTableName : shadowTableNames) {
              // Tables are cleared in list order; an exception here ends the loop before the
              // delete actions below are deleted.
              final int deleted = _shadowTableDAO.deleteOldRecords(shadowTableName, deleteBeforeDate);
              deletedSum += deleted;
              LOG.debug("Deleted {} records from {}.", deleted, shadowTableName);
            }

            // Runs after every shadow table has been cleared, with the same cutoff that gated the
            // purge.
            final int deletedDeleteActions = _deleteActionDAO.deleteOldRecords(deleteBeforeDate);
            LOG.debug("Deleted {} delete actions.", deletedDeleteActions);

            return deletedSum;
          }
        });
  }
}
