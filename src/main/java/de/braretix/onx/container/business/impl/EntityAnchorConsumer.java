/*
 * Consumes the Kafka topic "just.entity.anchor", whose record keys name an entity and an anchor
 * component, and asks the entity anchor service to index them. Each batch passed to process is
 * grouped into entity ids per component, and the grouped result goes to indexComponents in a
 * single call for the whole batch.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityAnchorService;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
@Lazy( false )
public class EntityAnchorConsumer extends AbstractKafkaConsumer<String, String>
{
    private static final Logger LOG = LoggerFactory.getLogger( EntityAnchorConsumer.class );
    private final EntityAnchorService _entityAnchorService;

    @Autowired
    public EntityAnchorConsumer( final KafkaConfigurationProvider configProvider,
        final TransactionHelper transactionHelper,
        final EntityAnchorService entityAnchorService )
    {
        // Takes its consumer from the configuration provider under the name
        // "just.toro.EntityAnchorConsumer"; the second constructor accepts any consumer, null
        // included.
        this( configProvider.stringConsumer( "just.toro.EntityAnchorConsumer" ), transactionHelper, entityAnchorService );
    }

    @VisibleForTesting
    EntityAnchorConsumer( @Nullable final Consumer<String, String> consumer,
        final TransactionHelper transactionHelper,
        final EntityAnchorService entityAnchorService )
    {
        super( consumer, transactionHelper, "just.entity.anchor" );
        _entityAnchorService = entityAnchorService;
    }

    @Override
    protected Logger getLog()
    {
        return LOG;
    }

    @Override
    protected void process( final ConsumerRecords<String, String> records,
        final KafkaConsumerContext context )
    {
        final ImmutableSetMultimap.Builder<EntityAnchorComponent, EntityId> entitiesPerComponent = ImmutableSetMultimap.builder();
        for ( final ConsumerRecord<String, String> record : records )
        {
            // key format: "<entityId> <component>"
            final String key = record.key().trim();
            // Splits at the first space only, so a key like "<id> <name> <more>" passes "<name>
            // <more>" to safeValueOf.
            final int separatorIndex = key.indexOf( ' ' );
            // A key without a space is skipped without logging.
            if ( separatorIndex < 0 )
            {
                continue;
            }
            final EntityId entityId = EntityId.parse( key.substring( 0, separatorIndex ) );
            final EntityAnchorComponent componentType = EntityAnchorComponent.safeValueOf( key.substring( separatorIndex + 1 ) );
            // A record whose id does not parse or whose component name is unknown (either returns
            // null) is dropped silently.
            if ( entityId != null && componentType != null )
            {
                // The set multimap collapses a repeated entity and component pair within one batch
                // into a single entry.
                entitiesPerComponent.put( componentType, entityId );
            }
        }

        // Called once for every batch, even when no record was usable, in which case the multimap
        // is empty.
        _entityAnchorService.indexComponents( entitiesPerComponent.build() );
    }

}
