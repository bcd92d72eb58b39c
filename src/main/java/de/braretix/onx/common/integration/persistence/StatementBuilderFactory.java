package de.braretix.onx.common.integration.persistence;

import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Creates the statement builders of the DAOs over the main sqlMap client ("sqlMapClient") and the
 * configured database type (property JDBC.DBType).
 */
@Component
public class StatementBuilderFactory {

    private final SqlMapClient _sqlMapClient;

    private final String _dbType;

    @Autowired
    public StatementBuilderFactory(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient,
            @Value("${JDBC.DBType:postgres}") final String dbType) {
        _sqlMapClient = sqlMapClient;
        // postgres unless JDBC.DBType is set; the builders append it to the ids of ...DbSpecific
        // statements.
        _dbType = dbType;
    }

    /**
     * @param namespace the sqlMap namespace of the statements
     * @return a statement builder for the namespace
     */
    @Nonnull
    public IbatisStatementBuilder ibatistStatementBuilder(@Nonnull final String namespace) {
        // A new builder on every call; all builders share the one client and database type.
        return new IbatisStatementBuilder(_sqlMapClient, namespace, _dbType);
    }
}
