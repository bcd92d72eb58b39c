/*
 * Reads and writes the single profile attribute configuration through one iBatis namespace.
 * Reading runs a parameterless select and returns its one result as it comes back. Writing runs
 * the update and, only if it changed no row, the insert, both in one transaction from the helper.
 * This keeps the check and the insert in the same unit of work.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.profile.integration.persistence.ProfileConfigurationDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation of {@link ProfileConfigurationDAO} (namespace "ProfileConfiguration"); the
 * table holds at most one row.
 */
@ParametersAreNonnullByDefault
@Repository
public class IbatisProfileConfigurationDAO implements ProfileConfigurationDAO {

    private final IbatisStatementBuilder _statementBuilder;
    private final TransactionHelper _transactionHelper;

    @Autowired
    public IbatisProfileConfigurationDAO(final StatementBuilderFactory statementBuilderFactory, final TransactionHelper transactionHelper) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("ProfileConfiguration");
        _transactionHelper = transactionHelper;
    }

    @Override
    public ProfileAttributeConfigIbatisModel getProfileAttributeConfig() {
        // asObject returns the single row of the select; with nothing stored, the interface's
        // contract is a null result.
        return _statementBuilder.select("getProfileAttributeConfig").noParam().asObject();
    }

    @Override
    public void setProfileAttributeConfig(final ProfileAttributeConfigIbatisModel config) {
        // update first, insert when there is no row yet
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // The update's row count decides the branch: 1 for an existing configuration, 0 on
            // first save, which leads to the insert.
            if (_statementBuilder.update("updateProfileAttributeConfig").param(config) == 0) {
                _statementBuilder.insert("insertProfileAttributeConfig").param(config);
            }
        });
    }
}
