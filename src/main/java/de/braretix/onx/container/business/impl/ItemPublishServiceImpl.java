/*
 * Publishes item changes as string records to the Kafka topic "just.items", keyed by the item id's
 * string form, and opens refills of that same topic. The producer is optional: when no bean is
 * injected, both publish methods silently do nothing, isReady reports false and beginRefill
 * throws, so callers must check isReady before starting a refill. Sends are asynchronous, and
 * failures reach only the log through the shared callback. A deletion is a record with a null
 * value under the item's key, while a publish carries a JSON object.
 */
package de.braretix.onx.container.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.ItemPublishService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/** See {@link ItemPublishService}. */
@Service
@ParametersAreNonnullByDefault
public class ItemPublishServiceImpl implements ItemPublishService {
    private static final Logger LOG = LoggerFactory.getLogger(ItemPublishServiceImpl.class);

    /**
     * Null when no "KAFKA_STRING_PRODUCER" bean exists; every path that sends first checks it, and
     * publishDelete is reached only after publishItemDeletions has checked it.
     */
    @CheckForNull
    private final KafkaCleaningProducer<String, String> _producer;

    @Autowired
    public ItemPublishServiceImpl(
        @Nullable @Qualifier("KAFKA_STRING_PRODUCER") KafkaCleaningProducer<String, String> producer) {
        _producer = producer;
    }

    @Nonnull
    private static Callback callback(String text) {
        // The send result is reported here; a failed send is logged with the given text and its
        // exception, a successful one (exception null) is ignored, and the metadata is unused.
        return (metadata, exception) -> {
            if (exception != null) {
                LOG.error(text, exception);
            }
        };
    }

    @Override
    public void publishItemDeletions(Set<? extends ItemId> deletedItems) {
        if (_producer != null) {
            // One record per id, so an empty set sends nothing.
            deletedItems.forEach(this::publishDelete);
        }
    }

    private void publishDelete(ItemId itemId) {
        _producer.send(record(itemId, null), callback("could not publish delete"));
    }

    @Nonnull
    private ProducerRecord<String, String> record(final ItemId itemId, @Nullable final String value) {
        // Topic name must match the one given to beginRefill so that refills cover the records
        // sent here.
        return new ProducerRecord<String, String>("just.items", itemId.asString(), value);
    }

    @Override
    public void publishItem(final ItemId itemId, final String name,
        final boolean newVersionPublic, final PersonId admin) {
        if (_producer != null) {
            JSONObject value = new JSONObject();
            value.put("name", name);
            value.put("newVersionPublic", newVersionPublic);
            // Admin may be null despite the non-null default; the "admin" field is then left out,
            // e.g. name "Team" and newVersionPublic true give an object with only name and
            // newVersionPublic.
            if (admin != null) {
                value.put("admin", admin.getId());
            }

            _producer.send(record(itemId, value.toString()), callback("could not publish entity"));
        }
    }

    @Override
    public boolean isReady() {
        return _producer != null;
    }

    @Override
    public KafkaCleaningProducerState<String> beginRefill() {
        if (_producer == null) {
            throw new IllegalStateException("Producer is not ready you have to check by calling isReady()!");
        }

        return _producer.beginRefill("just.items");
    }

    @Override
    public boolean keyHasType(final String key, final ItemType itemType) {
        // A null key gives false; the trailing comma stops prefix clashes between type names, so
        // for a type named X the key "X,42" matches but "XY,42" does not.
        return key != null && key.startsWith(itemType.name() + ",");
    }
}
