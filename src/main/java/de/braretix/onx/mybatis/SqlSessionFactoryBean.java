/*
 * Builds the MyBatis SqlSessionFactory from the Spring data source, tuned to the database driver
 * derived from the JDBC URL. The constructor stores the driver and batch size and installs the
 * nested builder. During the superclass build, buildSqlSessionFactory exposes the driver on
 * AbstractDriverSpecificTypeHandler. The builder then sets batch execution, null typing, the
 * database id and the explicit mappers, and wraps every executor in an AutoFlushExecutor given the
 * batch size. Creation waits for the bean named liquibase.
 */
package de.braretix.onx.mybatis;

import com.ellebex.toro.mybatis.toolbox.AutoFlushExecutor;
import com.ellebex.toro.mybatis.toolbox.SupportedJdbcDriver;
import com.ellebex.toro.mybatis.toolbox.type.AbstractDriverSpecificTypeHandler;

import de.braretix.onx.ada.integration.persistence.AdaAppConfigMapper;
import de.braretix.onx.tenantdesign.persistence.TenantThemeMapper;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationMapper;
import de.braretix.onx.usergroup.integration.persistence.UserGroupMapper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * Mybatis setup.
 */
@ParametersAreNonnullByDefault
@DependsOn("liquibase")
@Service(value = SqlSessionFactoryBean.SQL_SESSION_FACTORY)
@SuppressFBWarnings(value = "NM_SAME_SIMPLE_NAME_AS_SUPERCLASS", justification = "probably important for spring magic")
public class SqlSessionFactoryBean extends org.mybatis.spring.SqlSessionFactoryBean {

    /**
     * Bean name that the mapper scan in MybatisPersistenceConfiguration refers to through
     * sqlSessionFactoryRef.
     */
    public static final String SQL_SESSION_FACTORY = "sqlSessionFactoryBean";

    private final SupportedJdbcDriver _driver;
    private final int _batchSize;

    /**
     * Creates the mybatis session factory.
     */
    @Autowired
    public SqlSessionFactoryBean(final DataSource dataSource, @Value("${JDBC.ConnectionURL}") final String jdbcConnectionUrl, @Value("${just.jdbc.batchsize:500}") final int batchSize) {
        // Falls back to 500 when just.jdbc.batchsize is not set.
        _batchSize = batchSize;
        _driver = SupportedJdbcDriver.driverFromUrl(jdbcConnectionUrl);

        setDataSource(dataSource);
        setTypeHandlersPackage("de.braretix.onx.mybatis.typehandler");
        setTransactionFactory(new SpringManagedTransactionFactory());
        // The builder is a non-static inner class, so it reads _driver and _batchSize from this
        // bean.
        setSqlSessionFactoryBuilder(new SqlSessionFactoryBuilderExtension());
    }

    @Override
    protected SqlSessionFactory buildSqlSessionFactory() throws Exception {
        // The driver is set on a static of AbstractDriverSpecificTypeHandler only for the duration
        // of the superclass build, then reset to null.
        AbstractDriverSpecificTypeHandler.setJdbcDriver(_driver);
        final SqlSessionFactory sqlSessionFactory = super.buildSqlSessionFactory();
        AbstractDriverSpecificTypeHandler.setJdbcDriver(null);
        return sqlSessionFactory;
    }

    /**
     * Extension of the {@link SqlSessionFactoryBuilder} to allow for additional configuration.
     */
    @ParametersAreNonnullByDefault
    private final class SqlSessionFactoryBuilderExtension extends SqlSessionFactoryBuilder {

        @Override
        public SqlSessionFactory build(final Configuration config) {
            // With BATCH as the default, statements are queued until flushed; the interceptor
            // below wraps each executor in an AutoFlushExecutor with _batchSize.
            config.setDefaultExecutorType(ExecutorType.BATCH);
            config.setJdbcTypeForNull(jdbcTypeForNull(_driver));
            // The enum name, e.g. ORACLE or POSTGRES, becomes the MyBatis database id that
            // statements can select on.
            config.setDatabaseId(_driver.name());
            config.setCacheEnabled(false);

            config.addMapper(AdaAppConfigMapper.class);
            config.addMapper(UserGroupMapper.class);
            config.addMapper(TenantThemeMapper.class);
            config.addMapper(TenantInvitationMapper.class);

            // Auto-flush interceptor
            config.addInterceptor(new Interceptor() {
                @Override
                public void setProperties(final Properties properties) {
                }

                @Override
                public Object plugin(final Object target) {
                    // Only executors are wrapped; statement, parameter and result handlers pass
                    // through unchanged.
                    if (target instanceof Executor) {
                        return new AutoFlushExecutor((Executor) target, _batchSize);
                    } else {
                        return target;
                    }
                }

                @Override
                public Object intercept(final Invocation invocation) {
                    // plugin never builds a Plugin.wrap proxy, so MyBatis has no route to call
                    // this method.
                    throw new UnsupportedOperationException();
                }
            });

            return super.build(config);
        }

        @Nonnull
        private JdbcType jdbcTypeForNull(final SupportedJdbcDriver driver) {
            // ORACLE binds nulls as JdbcType.NULL; POSTGRES and any other driver use OTHER.
            switch (driver) {
                case ORACLE:
                    return JdbcType.NULL;
                case POSTGRES:
                default:
                    return JdbcType.OTHER;
            }
        }
    }
}
