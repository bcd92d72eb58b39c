/*
 * Turns records from the member group update topic into LDAP export calls. Each record's key is
 * parsed into a MemberGroupUpdateKafkaKey naming an entity, and its value is read as a
 * MemberGroupUpdateAction. The entity and its newest version are then loaded, and the action is
 * handed to every configured LDAPMemberGroupExporter in list order. A record is logged and skipped
 * if the entity or the version is absent, or if the newest version is archived and the action is
 * not ARCHIVE. An exporter's MemberGroupExportException is logged with the record offset and
 * rethrown.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.export.ldap.model.MemberGroupExportException;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateKafkaKey;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class MemberGroupExportUpdateConsumer
    extends AbstractKafkaConsumer<String, String>
{
    private static final Logger LOG =
        LoggerFactory.getLogger(MemberGroupExportUpdateConsumer.class);
    /**
     * Looks up the entity named in each record's key; a null result makes the record be skipped
     * with a warning.
     */
    private final EntityService _entityService;
    /**
     * Supplies the entity's newest version, whose archived status decides whether a non-ARCHIVE
     * action is ignored.
     */
    private final EntityVersionService _entityVersionService;
    /**
     * Copied once at construction, so the list order fixes the order in which exporters see each
     * update.
     */
    private final ImmutableList<LDAPMemberGroupExporter> _memberGroupExporters;

    public MemberGroupExportUpdateConsumer(
            final TransactionHelper transactionHelper,
            final KafkaConfigurationProvider kafkaConfigurationProvider,
            final EntityService entityService,
            final EntityVersionService entityVersionService,
            final List<LDAPMemberGroupExporter> memberGroupExporters)
    {
        // Builds a String/String consumer from the provider under this consumer's id and delegates
        // to the package-private constructor.
        this(kafkaConfigurationProvider.stringConsumer(
        	"just.toro.MemberGroupExportUpdateConsumer"),
        	transactionHelper,
        	entityService,
        	entityVersionService,
        	memberGroupExporters);
    }

    /**
     * Lets tests pass the Kafka consumer in directly instead of obtaining it from a
     * KafkaConfigurationProvider.
     */
    @VisibleForTesting
    MemberGroupExportUpdateConsumer(
        final @Nullable Consumer<String, String> consumer,
        final TransactionHelper transactionHelper,
        final EntityService entityService,
        final EntityVersionService entityVersionService,
        final List<LDAPMemberGroupExporter> memberGroupExporters)
	{
		// The topic name must equal the one MemberGroupExportUpdateProducer sends to, or published
		// updates never arrive here.
		super(
		    consumer,
		    transactionHelper,
		    "just.export.memberGroupUpdates");
		this._entityService = entityService;
		this._entityVersionService = entityVersionService;
		this._memberGroupExporters = ImmutableList.copyOf(memberGroupExporters);
	}

	@Override
	protected Logger getLog()
	{
		return LOG;
	}

	@Override
	protected void process(
		final ConsumerRecords<String, String> records,
		final KafkaConsumerContext context)
		throws MemberGroupExportException
	{
	    // Records are handled one after another in the batch's iteration order; a return inside
	    // the lambda only ends the current record.
	    records.forEach(record ->
	    {
	    	final MemberGroupUpdateKafkaKey key = MemberGroupUpdateKafkaKey.
	    	    parse(record.key());
	    	final EntityId entityId = key.getEntityId();
	    	// The value must be the text the producer wrote with the action's toString, since it
	    	// is read back by name through valueOf.
	    	final MemberGroupUpdateAction memberGroupUpdateAction =
	    	    MemberGroupUpdateAction.valueOf(record.value());
	    	final DBEntity entity = _entityService.getById(entityId);
			// The lookup is made with an empty status set; a null result is treated the same as a
			// missing entity.
			final EntityVersion newestVersion =
			        _entityVersionService.getNewestVersionWithStatus(entityId, ImmutableSet.of());
	    	if (entity != null && newestVersion != null)
	    	{
	    		// archived entities only take the archive action
	    		final boolean ignoreUpdateEvent =
	    				newestVersion.getStatus().isArchived() && memberGroupUpdateAction != MemberGroupUpdateAction.ARCHIVE;
				// For example, with an archived newest version an ARCHIVE record reaches the
				// exporters, while an update record returns here and touches no exporter.
				if (ignoreUpdateEvent)
				{
					return;
				}

	    		try
	    		{
            		// Exporters are called in list order; if one throws, the exporters after it
            		// are not called for this record.
            		_memberGroupExporters.forEach(exporter ->
            		    exporter.processEntityUpdate(entity, memberGroupUpdateAction));
				}
                catch (final MemberGroupExportException e)
                {
                    // The offset and parsed key in the message identify which record stopped the
                    // batch.
                    LOG.error(
                        "Processing record with offset " + record.offset() +
                            " failed." +
                            " Could not process entity update "
                            + memberGroupUpdateAction + " "
                            + key,
                        e);
                    // The exception leaves the forEach, so records after this one in the same
                    // batch are not processed by this call.
                    throw e;
                }
	    	}
	    	else
	    	{
	    		// Also logged when the entity exists but no newest version was found.
	    		LOG.warn("Could not export non existent entity " + entityId);
	    	}
	    });
	}
}
