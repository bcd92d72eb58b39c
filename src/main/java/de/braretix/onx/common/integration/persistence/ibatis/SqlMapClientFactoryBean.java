package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.engine.impl.ExtendedSqlMapClient;
import com.ibatis.sqlmap.engine.transaction.TransactionManager;
import com.ibatis.sqlmap.engine.transaction.external.ExternalTransactionConfig;

import java.io.InputStream;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.sql.DataSource;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 * Builds an iBATIS {@link SqlMapClient} from a sql-map-config resource and binds it to the Spring
 * managed data source: statements run on the connection of the current Spring transaction
 * (through a {@link TransactionAwareDataSourceProxy}, with an external transaction config that
 * never commits or switches auto-commit itself), and on a connection of their own outside one.
 */
@SuppressWarnings("deprecation")
public class SqlMapClientFactoryBean implements FactoryBean<SqlMapClient>, InitializingBean {

    private Resource _configLocation;

    private DataSource _dataSource;

    private SqlMapClient _sqlMapClient;

    /**
     * @param configLocation the sql-map-config.xml
     */
    public void setConfigLocation(@Nonnull final Resource configLocation) {
        _configLocation = configLocation;
    }

    public void setDataSource(@Nonnull final DataSource dataSource) {
        _dataSource = dataSource;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        final SqlMapClient client;
        // try-with-resources closes the config stream even when building the client fails.
        try (InputStream in = _configLocation.getInputStream()) {
            client = SqlMapClientBuilder.buildSqlMapClient(in);
        }
        final ExternalTransactionConfig transactionConfig = new ExternalTransactionConfig();
        // The proxy hands out the connection bound to the current Spring transaction when there is
        // one, so statements join it; outside one, each call gets its own connection.
        transactionConfig.setDataSource(new TransactionAwareDataSourceProxy(_dataSource));
        final Properties transactionProperties = new Properties();
        transactionProperties.setProperty("SetAutoCommitAllowed", "false");
        // The properties must be set before initialize is called, because the config reads them
        // there.
        transactionConfig.initialize(transactionProperties);
        ((ExtendedSqlMapClient) client).getDelegate().setTxManager(new TransactionManager(transactionConfig));
        // The client is published only once fully wired, so getObject returns null until this
        // method has completed.
        _sqlMapClient = client;
    }

    @Override
    public SqlMapClient getObject() {
        return _sqlMapClient;
    }

    @Override
    public Class<? extends SqlMapClient> getObjectType() {
        // Spring may ask for the type before initialisation; the interface is returned until a
        // client exists.
        return _sqlMapClient != null ? _sqlMapClient.getClass() : SqlMapClient.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
