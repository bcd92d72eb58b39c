/*
 * Makes startup wait until the database answers before Liquibase runs. One bean polls the data
 * source with a query suited to the driver. A bean factory post-processor then makes every
 * Liquibase bean depend on that bean by name, so the polling finishes before any schema migration
 * starts.
 */
package de.braretix.onx.datasource;

import com.ellebex.toro.mybatis.toolbox.SupportedJdbcDriver;

import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.support.DatabaseStartupValidator;

@Configuration
@ParametersAreNonnullByDefault
public class AwaitDatabaseConnectionConfiguration {

    @Nonnull
    @Bean
    public DatabaseStartupValidator databaseStartupValidator(final DataSource dataSource, @Value("${JDBC.ConnectionURL}") final String jdbcUrl, @Value("${just.database.awaitTimeoutInS:60}") final int timeoutInS, @Value("${just.database.awaitIntervalInS:1}") final int intervalInS) {
        // Timeout and interval are in seconds and default to 60 and 1 when the properties are
        // absent, so by default the database is tried about once a second for up to a minute.
        DatabaseStartupValidator dsv = new DatabaseStartupValidator();
        dsv.setDataSource(dataSource);
        dsv.setTimeout(timeoutInS);
        dsv.setInterval(intervalInS);
        String validationQuery;
        // The driver is taken from the JDBC URL because the validation query has to be valid SQL
        // for that database.
        SupportedJdbcDriver driver = SupportedJdbcDriver.driverFromUrl(jdbcUrl);
        if (SupportedJdbcDriver.ORACLE == driver) {
            // On Oracle there must be a FROM clause
            validationQuery = "SELECT 'Hello' from DUAL";
        } else {
            // Used for every driver other than Oracle.
            validationQuery = "SELECT 1";
        }
        dsv.setValidationQuery(validationQuery);
        return dsv;
    }


    
    @Nonnull
    @Bean
    public BeanFactoryPostProcessor rewireBeanDependencies() {
        // It runs on bean definitions before any bean is created, which is the only point where a
        // depends-on can still change the order in which beans are created.
        return beanFactory -> {
            // If there are no Liquibase beans, the array is empty and nothing changes. The name
            // "databaseStartupValidator" is the default name of the bean method above, so renaming
            // that method breaks this link. setDependsOn replaces any depends-on names already on
            // those definitions.
            final String[] liquibaseIntegration = beanFactory.getBeanNamesForType(SpringLiquibase.class);
            // ensure all spring integrations of liquibase depend on the databaseStartupValidator bean
            Stream.of(liquibaseIntegration) //
                    .map(beanFactory::getBeanDefinition) //
                    .forEach(it -> it.setDependsOn("databaseStartupValidator"));
        };
    }
}
