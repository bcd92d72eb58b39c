/*
 * Publishes member group update events for the consumer above to read. Each event goes to the
 * member group update topic, with the string form of a MemberGroupUpdateKafkaKey for the entity as
 * its key and the action's string form as its value. When built with a null producer, every
 * publish call does nothing. Send failures are reported only through a logging callback, never to
 * the caller.
 */
package de.braretix.onx.export.ldap.business;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateKafkaKey;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class MemberGroupExportUpdateProducer
{
	/**
	 * Shared by all sends; it runs when a send completes and logs only when that send failed. It
	 * can use LOG, declared below, because it reads LOG only after class initialization has
	 * finished.
	 */
	private static final Callback LOG_ERROR_CALLBACK = new Callback()
    {
        @Override
        public void onCompletion(final RecordMetadata ignored,
            final @Nullable Exception exception)
        {
            if (exception != null)
            {
                LOG.error("Could not publish member group export update", exception);
            }
        }
    };
	private static final Logger LOG =
        LoggerFactory.getLogger(MemberGroupExportUpdateProducer.class);
    /**
     * May be null; every publish then becomes a no-op.
     */
    @CheckForNull
    private final KafkaCleaningProducer<String, String> _producer;

	public MemberGroupExportUpdateProducer(
		final @Nullable KafkaCleaningProducer<String, String> producer)
	{
	    this._producer = producer;
	}

	public void publish(final EntityId entityId, final MemberGroupUpdateAction updateAction)
	{
		// Only the entity id goes into the key, so updates for the same entity share a key.
		this.send(new MemberGroupUpdateKafkaKey(entityId),
		    updateAction);
	}

	private void send(final MemberGroupUpdateKafkaKey key,
	        final MemberGroupUpdateAction msg)
	{
		if (this._producer != null)
		{
		    // Sends without waiting for the result; the topic string must match the one
		    // MemberGroupExportUpdateConsumer subscribes to.
		    this._producer.send(
		        new ProducerRecord<>("just.export.memberGroupUpdates",
		            key.toString(),
		            msg.toString()),
		        LOG_ERROR_CALLBACK);
		}
	}
}
