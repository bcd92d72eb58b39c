/*
 * Publishes member role change events for MemberRoleExportUpdateConsumer. Each event goes to the
 * member role update topic, with the string form of a key built from the person, entity and role
 * as its key and the action's string form as its value. A null producer turns publishing into a
 * no-op. Failures are only logged by a shared callback after the asynchronous send completes.
 */
package de.braretix.onx.export.ldap.business;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateKafkaKey;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class MemberRoleExportUpdateProducer
{
	/**
	 * Runs when each send completes and logs only on failure. It can use LOG, declared below,
	 * because it reads LOG only after class initialization has finished.
	 */
	private static final Callback LOG_ERROR_CALLBACK = new Callback()
    {
        @Override
        public void onCompletion(final RecordMetadata ignored,
            final @Nullable Exception exception)
        {
            if (exception != null)
            {
                LOG.error("Could not publish role change event", exception);
            }
        }
    };
	private static final Logger LOG =
        LoggerFactory.getLogger(MemberRoleExportUpdateProducer.class);
    /**
     * May be null; publishing then does nothing.
     */
    @CheckForNull
    private final KafkaCleaningProducer<String, String> _producer;

	public MemberRoleExportUpdateProducer(
		final @Nullable KafkaCleaningProducer<String, String> producer)
	{
	    this._producer = producer;
	}

	public void publish(
	        final PersonId personId,
	        final EntityId entityId,
	        final EntityMemberRole role,
	        final MemberRoleUpdateAction updateAction)
	{
		// The key gets the person, entity and role, so updates to the same membership role of a
		// person share a key.
		this.send(
		    new MemberRoleUpdateKafkaKey(personId, entityId, role),
		    updateAction);
	}

	private void send(
	        final MemberRoleUpdateKafkaKey key,
	        final MemberRoleUpdateAction msg)
	{
		if (this._producer != null)
		{
		    // Sends without waiting for the result; the topic string must match the one
		    // MemberRoleExportUpdateConsumer subscribes to.
		    this._producer.send(
		        new ProducerRecord<>("just.export.memberRoleUpdates",
		            key.toString(),
		            msg.toString()),
		    LOG_ERROR_CALLBACK);
		}
	}
}
