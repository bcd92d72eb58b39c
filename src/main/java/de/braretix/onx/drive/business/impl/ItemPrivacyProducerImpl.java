/*
 * Publishes per-item action permissions to the Kafka topic just.item.actions, keyed by the item's
 * id string. send writes a JSON object that maps each action name to the text of its boolean
 * expression. sendDelete writes a null value for the item. republish runs a caller-supplied action
 * inside a refill session on the same topic. Every method skips its work when no producer bean was
 * injected, and delivery failures are only logged through the shared callback.
 */
package de.braretix.onx.drive.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveAction;
import de.braretix.onx.drive.business.ItemPrivacyProducer;

import java.util.Map;

import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ItemPrivacyProducerImpl implements ItemPrivacyProducer {

	private static final Logger LOG = LoggerFactory.getLogger(ItemPrivacyProducerImpl.class);

	/**
	 * Shared by every send; it is invoked when a send completes, logs failed deliveries and
	 * ignores successful ones.
	 */
	private static final Callback LOG_ERROR_CALLBACK = new Callback() {

		@Override
		public void onCompletion(final RecordMetadata metadata, final Exception exception) {
			if (exception != null) {
				LOG.error("Could not publish item privacy settings", exception);
			}
		}
	};

	/**
	 * Null when no KAFKA_STRING_PRODUCER bean is available; isReady is the check every method uses
	 * for that.
	 */
	@Nullable
	private final KafkaCleaningProducer<String, String> _producer;

	@Autowired
	public ItemPrivacyProducerImpl(
			@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final KafkaCleaningProducer<String, String> producer) {
		_producer = producer;
	}

	@Override
	public void sendDelete(final ItemId itemId) {
		if (isReady()) {
			final KafkaCleaningProducer<String, String> producer = _producer;
			// A record with the item id as key and a null value is Kafka's tombstone form for that
			// key.
			producer.send(new ProducerRecord<>("just.item.actions", itemId.asString(), null),
					LOG_ERROR_CALLBACK);
		}
	}

	@Override
	public boolean isReady() {
		return _producer != null;
	}

	@Override
	public void send(final ItemId id, final Map<DriveAction, BoolExpr> actions) {
		// Like sendDelete, this checks isReady, so a missing producer means nothing is sent.
		if (!isReady()) {
			return;
		}
		try {

			final JSONObject o = new JSONObject();
			// An empty map yields the value {}; if two actions share a name, put keeps the later
			// entry.
			for (final Map.Entry<DriveAction, BoolExpr> e : actions.entrySet()) {
				o.put(e.getKey().getName(), e.getValue().toString());
			}
			final KafkaCleaningProducer<String, String> producer = _producer;
			producer.send(new ProducerRecord<>("just.item.actions", id.asString(),
					o.toString()),
					LOG_ERROR_CALLBACK);
		} catch (final JSONException e1) {
			LOG.error("Could not send JSON to Kafka", e1);
		}
	}

	@Override
	public void republish(final Runnable republishAction) {
		if (isReady()) {
			// Try-with-resources closes the refill state even if republishAction throws, but
			// finishRefill is reached only after a normal return.
			try (final KafkaCleaningProducerState<String> state = _producer.beginRefill(
					"just.item.actions")) {
				republishAction.run();
				state.finishRefill();
			}
		}
	}
}
