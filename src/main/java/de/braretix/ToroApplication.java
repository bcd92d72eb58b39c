/*
 * Spring Boot entry point that starts the application with automatic setup turned off for data
 * sources, their transaction manager, Kafka, sessions, FreeMarker, LDAP and Liquibase. Bean
 * definitions are loaded instead from every applicationContext.xml that the classpath* pattern
 * finds in any classpath root.
 */
package de.braretix;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.autoconfigure.ldap.LdapAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.session.SessionAutoConfiguration;
import org.springframework.context.annotation.ImportResource;

@SpringBootApplication(exclude = {
  DataSourceAutoConfiguration.class,
  DataSourceTransactionManagerAutoConfiguration.class,
  KafkaAutoConfiguration.class,
  SessionAutoConfiguration.class,
  FreeMarkerAutoConfiguration.class,
  LdapAutoConfiguration.class,
  LiquibaseAutoConfiguration.class
})
@ImportResource("classpath*:applicationContext.xml")
public class ToroApplication {
  // Starts Spring with this class as the primary configuration source and passes the command-line
  // arguments through.
  public static void main(String[] args) {
    SpringApplication.run(ToroApplication.class, args);
  }
}
