package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;

import javax.annotation.Nonnull;

/**
 * Adds the statement(s) for one element to a batch (see IbatisDAOUtil#executeInBatch).
 *
 * @param <T> the type of the elements
 */
@FunctionalInterface
public interface BatchStatementProcessor<T> {

    /**
     * @param client the client the batch was started on
     * @param element the element to add statements for
     */
    void process(@Nonnull SqlMapClient client, T element) throws SQLException;
}
