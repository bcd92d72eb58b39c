/*
 * Loads the export data of entities created in a date range with one iBATIS select in the
 * "EntityDataExport" namespace.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityDataExportDAO;
import de.braretix.onx.container.shared.server.model.export.EntityExportData;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityDataExportDAO} (namespace "EntityDataExport").
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityDataExportDAO implements EntityDataExportDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityDataExportDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityDataExport");
    }

    @Override
    public ImmutableList<EntityExportData> getEntityExportData(final Date startCreateDate, final Date endCreateDate) {
        // Both dates go to the statement as given, with no check that the start lies before the
        // end. The whole result is built into one list rather than paged, and how the bounds are
        // compared is left to the statement.
        return _statementBuilder.select("getEntityExportData").param("startCreateDate", startCreateDate, "endCreateDate", endCreateDate)
                .asList();
    }
}
