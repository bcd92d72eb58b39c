/*
 * Turns records from the member role update topic into per-member LDAP export calls. Each key is
 * parsed into a MemberRoleUpdateKafkaKey carrying an entity id, a person id and a member role. The
 * value is read as a MemberRoleUpdateAction, and all four are passed to each exporter's
 * processMemberUpdate. The entity and its newest version must both exist, otherwise the record is
 * only logged. Unlike group updates, no member action gets through while the newest version is
 * archived. An exporter's MemberGroupExportException is logged with the offset and rethrown.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.export.ldap.model.MemberGroupExportException;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateKafkaKey;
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
public class MemberRoleExportUpdateConsumer
    extends AbstractKafkaConsumer<String, String>
{
    private static final Logger LOG =
        LoggerFactory.getLogger(MemberRoleExportUpdateConsumer.class);
    private final EntityService _entityService;
    private final EntityVersionService _entityVersionService;
    /**
     * Holds the same exporter type as the group consumer, copied once at construction; list order
     * fixes the call order.
     */
    private final ImmutableList<LDAPMemberGroupExporter> _memberRoleExporters;

    public MemberRoleExportUpdateConsumer(
            final TransactionHelper transactionHelper,
            final KafkaConfigurationProvider kafkaConfigurationProvider,
            final EntityService entityService,
            final EntityVersionService entityVersionService,
            final List<LDAPMemberGroupExporter> memberGroupExporters)
    {
        // Builds a String/String consumer from the provider under this consumer's id and delegates
        // to the package-private constructor.
        this(kafkaConfigurationProvider.stringConsumer("just.toro.MemberRoleExportUpdateConsumer"),
        	transactionHelper,
        	entityService,
        	entityVersionService,
        	memberGroupExporters);
    }

    @VisibleForTesting
    MemberRoleExportUpdateConsumer(
        final @Nullable Consumer<String, String> consumer,
        final TransactionHelper transactionHelper,
        final EntityService entityService,
        final EntityVersionService entityVersionService,
        final List<LDAPMemberGroupExporter> memberGroupExporters)
	{
		// The topic name must equal the one MemberRoleExportUpdateProducer sends to.
		super(
		    consumer,
		    transactionHelper,
		    "just.export.memberRoleUpdates");
		this._entityService = entityService;
		this._entityVersionService = entityVersionService;
		this._memberRoleExporters = ImmutableList.copyOf(memberGroupExporters);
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
	    records.forEach(record ->
	    {
	    	// The key supplies the entity, the person and the role, so the value only needs to
	    	// carry the action.
	    	final MemberRoleUpdateKafkaKey key = MemberRoleUpdateKafkaKey.
	    	    parse(record.key());
	    	final EntityId entityId = key.getEntityId();
	    	final PersonId personId = key.getPersonId();
	    	final EntityMemberRole entityMemberRole = key.getEntityMemberRole();
	    	// The value must be the text the producer wrote with the action's toString, read back
	    	// by name through valueOf.
	    	final MemberRoleUpdateAction memberRoleUpdateAction =
	    	    MemberRoleUpdateAction.valueOf(record.value());
	    	final DBEntity entity = _entityService.getById(entityId);
			// The lookup uses an empty status set; a null result skips the record with the warning
			// below.
			final EntityVersion newestVersion =
					_entityVersionService.getNewestVersionWithStatus(entityId, ImmutableSet.of());
	    	if (entity != null && newestVersion != null)
	    	{
        		// The filter does not depend on the exporter, so an archived newest version
        		// removes every exporter at once. For example, with two exporters and an archived
        		// version, neither is called, whatever the action.
        		try
        		{
            		// member updates of archived entities are skipped
            		_memberRoleExporters.stream()
                    	 .filter(exporter -> !newestVersion.getStatus().isArchived())
                    	 .forEach(exporter ->
                    	 exporter.processMemberUpdate(entity,
                    	     personId,
                    	     entityMemberRole,
                    	     memberRoleUpdateAction));
        		}
        	    catch (final MemberGroupExportException e)
    		    {
        	        // The offset and the key, which includes person and role, identify which
        	        // record stopped the batch.
        	        LOG.error(
        	            "Processing record with offset " + record.offset() +
        	                " failed." +
        	                " Could not process member update "
        	                + memberRoleUpdateAction + " "
        	                + key,
        	            e);
        	        // Rethrowing leaves the forEach, so records after this one in the batch are
        	        // not processed by this call.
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
