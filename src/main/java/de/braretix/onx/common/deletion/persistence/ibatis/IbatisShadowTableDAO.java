/*
 * Runs the statements of the ShadowTable namespace that clear archived deleted data.
 * getDeleteBeforeDate turns a retention time in minutes into a cut-off date, getShadowTableNames
 * lists the tables, and deleteOldRecords removes the rows of one listed table that are older than
 * that cut-off.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.persistence.ShadowTableDAO;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link ShadowTableDAO} (namespace ShadowTable).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisShadowTableDAO implements ShadowTableDAO {

    private final IbatisStatementBuilder _ibatisStatementBuilder;

    @Autowired
    public IbatisShadowTableDAO(final StatementBuilderFactory statementBuilderFactory) {
        // Every statement id below is prefixed with this namespace, e.g.
        // "ShadowTable.deleteOldRecords".
        _ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("ShadowTable");
    }

    @Override
    public DateTime getDeleteBeforeDate(final int retentionMinutes) {
        // the database clock, which also stamps the delete actions
        final Date date = _ibatisStatementBuilder.select("getDeleteBeforeDate").param("minutes", retentionMinutes)
            .asObject();
        // A missing date is thrown as DAOException instead of being returned, so callers never get
        // a null cut-off.
        if (date == null) {
            throw new DAOException("ShadowTable.getDeleteBeforeDate returned no date");
        }
        return new DateTime(date);
    }

    @Override
    public ImmutableList<String> getShadowTableNames() {
        return _ibatisStatementBuilder.select("getShadowTableNames").noParam().asList();
    }

    @Override
    public int deleteOldRecords(final String shadowTableName, final DateTime deleteBeforeDate) {
        // the table name is inserted into the statement text, so only names the database listed are
        // accepted
        if (!getShadowTableNames().contains(shadowTableName)) {
            // Each call reads the table list again, so the name is checked against what the
            // database lists now, and an unknown name fails before any delete runs.
            throw new IllegalArgumentException("Not a shadow table: " + shadowTableName);
        }
        // The Joda DateTime is handed to iBATIS as a java.util.Date, and the count the delete
        // returns is passed straight through.
        return _ibatisStatementBuilder.delete("deleteOldRecords")
            .param("tableName", shadowTableName, "deleteBeforeDate", deleteBeforeDate.toDate());
    }
}
