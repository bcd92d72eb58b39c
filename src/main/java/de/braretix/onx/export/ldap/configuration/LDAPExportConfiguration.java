package de.braretix.onx.export.ldap.configuration;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityReadDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.export.ldap.business.LDAPMemberGroupExporter;
import de.braretix.onx.export.ldap.business.MemberGroupExportEventProcessor;
import de.braretix.onx.export.ldap.business.MemberGroupExportService;
import de.braretix.onx.export.ldap.business.MemberGroupExportUpdateConsumer;
import de.braretix.onx.export.ldap.business.MemberGroupExportUpdateProducer;
import de.braretix.onx.export.ldap.business.MemberRoleExportEventProcessor;
import de.braretix.onx.export.ldap.business.MemberRoleExportUpdateConsumer;
import de.braretix.onx.export.ldap.business.MemberRoleExportUpdateProducer;
import de.braretix.onx.export.ldap.metrics.business.LDAPMemberGroupMetricsService;
import de.braretix.onx.kafka.KafkaConfigurationProvider;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;

/**
 * LDAP export configuration class
 * 
 */
@ParametersAreNonnullByDefault
public class LDAPExportConfiguration
{
  /**
   * Shared collaborators passed unchanged into the consumer and service beans built below; this
   * class creates none of them itself.
   */
  private final TransactionHelper _transactionHelper;
  private final KafkaConfigurationProvider _kafkaConfigurationProvider;
  private final EntityService _entityService;
  private final EntityVersionService _entityVersionService;
  private final EntityReadDataService _entityReadDataService;
  private final EntityMemberService _entityMemberService;

  /**
   * Constructor
   * 
   * 
   * @param transactionHelper                The transaction helper
   * @param kafkaConfigurationProvider       The kafka configuration provider
   * @param entityService                    The entity service
   * @param entityVersionService             The entity version service
   * @param entityReadDataService     The entity read data service
   * @param entityMemberService       The entity member service
   */
  @Autowired
  public LDAPExportConfiguration(final TransactionHelper transactionHelper,
                                 final KafkaConfigurationProvider kafkaConfigurationProvider,
                                 final EntityService entityService,
                                 final EntityVersionService entityVersionService,
                                 final EntityReadDataService entityReadDataService,
                                 final EntityMemberService entityMemberService)
  {
    // Plain field assignment only; every bean method reads these fields, so they must all be set
    // before Spring calls any factory method.
    _transactionHelper = transactionHelper;
    _kafkaConfigurationProvider = kafkaConfigurationProvider;
    _entityService = entityService;
    _entityVersionService = entityVersionService;
    _entityReadDataService = entityReadDataService;
    _entityMemberService = entityMemberService;
  }

  /**
   * Spring bean factory method
   * 
   * @param ldapMemberGroupExporters   The LDAP member group exporters
   * 
   * @return The bean
   */
  @Bean
  public @Nonnull MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer(
      @Qualifier("ldapExports") final List<LDAPMemberGroupExporter> ldapMemberGroupExporters)
  {
    // Both consumers receive the same "ldapExports" list, so each configured exporter sees member
    // group updates as well as member role updates.
    return new MemberGroupExportUpdateConsumer(_transactionHelper,
                                               _kafkaConfigurationProvider,
                                               _entityService,
                                               _entityVersionService,
                                               ldapMemberGroupExporters);
  }

  /**
   * Spring bean factory method
   * 
   * @return The bean
   */
  @Bean
  public @Nonnull MemberGroupExportUpdateProducer memberGroupExportUpdateProducer(
      @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer)
  {
    // The producer is nullable, so this bean is still created when no bean named
    // "KAFKA_STRING_PRODUCER" exists, and the null is passed on as is.
    return new MemberGroupExportUpdateProducer(producer);
  }

  /**
   * Spring bean factory method
   * 
   * @param ldapMemberGroupExporters   The LDAP member group exporters
   * 
   * @return The bean
   */
  @Bean
  public @Nonnull MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer(
      @Qualifier("ldapExports") final List<LDAPMemberGroupExporter> ldapMemberGroupExporters)
  {
    // Built from the same collaborators as the member group consumer; only the consumer class
    // differs.
    return new MemberRoleExportUpdateConsumer(_transactionHelper,
                                              _kafkaConfigurationProvider,
                                              _entityService,
                                              _entityVersionService,
                                              ldapMemberGroupExporters);
  }

  /**
   * Spring bean factory method
   * 
   * @return The bean
   */
  @Bean
  public @Nonnull MemberRoleExportUpdateProducer memberRoleExportUpdateProducer(
      @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer)
  {
    // Receives the same nullable "KAFKA_STRING_PRODUCER" bean as the member group producer, so
    // both producers share one Kafka producer.
    return new MemberRoleExportUpdateProducer(producer);
  }

  /**
   * Spring bean factory method
   * 
   * @param memberGroupExportUpdateProducer   The member group export update producer
   * 
   * @return The bean
   */
  @Bean
  public @Nonnull MemberGroupExportEventProcessor memberGroupExportEventProcessor(
      @SuppressWarnings("hiding") final MemberGroupExportUpdateProducer memberGroupExportUpdateProducer)
  {
    // The parameter is resolved to the producer bean declared above; "hiding" is suppressed
    // because the parameter has the same name as that factory method.
    return new MemberGroupExportEventProcessor(memberGroupExportUpdateProducer);
  }

  /**
   * Spring bean factory method
   * 
   * @param memberRoleExportUpdateProducer   The member role export update producer
   * 
   * @return The bean
   */
  @Bean
  public @Nonnull MemberRoleExportEventProcessor memberRoleExportEventProcessor(
      @SuppressWarnings("hiding") final MemberRoleExportUpdateProducer memberRoleExportUpdateProducer)
  {
    // Wired to the member role producer, so role events reach only the role update pipeline.
    return new MemberRoleExportEventProcessor(memberRoleExportUpdateProducer);
  }

  /**
   * Spring bean factory method
   * 
   * @param ldapMemberGroupExporters   The LDAP member group exporters
   * @param memberRoleExportUpdateConsumer The member role export update consumer
   * @param memberGroupExportUpdateConsumer The member group export update consumer
   * 
   * @return The bean
   */
  @Bean
  public @Nonnull MemberGroupExportService memberGroupExportService(
      @Qualifier("ldapExports") final List<LDAPMemberGroupExporter> ldapMemberGroupExporters,
      @SuppressWarnings("hiding") final MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer,
      @SuppressWarnings("hiding") final MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer)
  {
    // The service takes both consumers as well as the exporter list, so it can only be created
    // after both consumer beans exist.
    return new MemberGroupExportService(_entityService,
                                        _entityReadDataService,
                                        _entityMemberService,
                                        memberRoleExportUpdateConsumer,
                                        memberGroupExportUpdateConsumer,
                                        ldapMemberGroupExporters);
  }

  /**
   * Spring bean factory method
   * 
   * @param memberGroupExportUpdateConsumer   The member group export update consumer
   * @param memberRoleExportUpdateConsumer    The member role export update consumer
   * 
   * @return The bean
   */
  @Bean
  public @Nonnull LDAPMemberGroupMetricsService ldapMemberGroupMetricsService(
      @SuppressWarnings("hiding") final MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer,
      @SuppressWarnings("hiding") final MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer)
  {
    // Metrics read from the same consumer instances that do the exports, not from copies.
    return new LDAPMemberGroupMetricsService(memberGroupExportUpdateConsumer,
                                             memberRoleExportUpdateConsumer);
  }
}
