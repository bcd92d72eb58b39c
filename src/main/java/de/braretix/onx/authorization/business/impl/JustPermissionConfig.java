/*
 * Declares the permission client's Kafka producers and REST connector as Spring beans. The three
 * Kafka producer beans are each built from the same kinds of injected collaborators: a
 * KafkaCleaningProducer, a PermissionOffsetChecker and a Clock. The REST connector takes its base
 * URL from a property and uses the RestTemplate qualified as defaultRestTemplate.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;
import de.braretix.permission.client.kafka.MultiRoleAssignmentKafkaProducer;
import de.braretix.permission.client.kafka.PermissionItemKafkaProducer;
import de.braretix.permission.client.kafka.PermissionItemProducer;
import de.braretix.permission.client.kafka.SingleRoleAssignmentKafkaProducer;
import de.braretix.permission.client.rest.JustPermissionRequestConnector;

import java.time.Clock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.client.RestTemplate;

@Configuration
@ParametersAreNonnullByDefault
public class JustPermissionConfig
{
    @Nonnull
    @Bean
    public SingleRoleAssignmentKafkaProducer singleRoleAssignmentKafkaProducer(
            @Nullable final KafkaCleaningProducer<String, String> kafkaProducer,
            final PermissionOffsetChecker permissionOffsetChecker,
            final Clock clock )
    {
        // The Kafka producer parameter is optional for injection, so null is passed straight into
        // this producer when no such bean exists.
        return new SingleRoleAssignmentKafkaProducer( kafkaProducer, permissionOffsetChecker, clock );
    }


    /**
     * Lazy, so this bean is only created when first requested rather than at startup. Unlike the
     * single-role bean, its Kafka producer is required.
     */
    @Nonnull
    @Bean
    @Lazy
    public MultiRoleAssignmentKafkaProducer multiRoleAssignmentKafkaProducer(
            final KafkaCleaningProducer<String, String> kafkaProducer,
            final PermissionOffsetChecker permissionOffsetChecker,
            final Clock clock )
    {
        return new MultiRoleAssignmentKafkaProducer( kafkaProducer, permissionOffsetChecker, clock );
    }

    @Nonnull
    @Bean
    public JustPermissionRequestConnector permissionRequestConnector(
            @Value( "${just-permission.api.url}" ) final String permissionApiUrl,
            @Qualifier( "defaultRestTemplate" ) final RestTemplate restTemplate )
    {
        // The placeholder has no default value, so just-permission.api.url must resolve when the
        // context starts.
        return new JustPermissionRequestConnector( permissionApiUrl, restTemplate );
    }

    @Nonnull
    @Bean
    public PermissionItemProducer permissionItemProducer( final KafkaCleaningProducer<String, String> kafkaProducer,
            final PermissionOffsetChecker permissionOffsetChecker,
            final Clock clock )
    {
        // The bean is exposed under the PermissionItemProducer interface type, while the instance
        // is the Kafka-backed implementation.
        return new PermissionItemKafkaProducer( kafkaProducer, permissionOffsetChecker, clock );
    }
}
