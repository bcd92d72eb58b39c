package de.braretix.onx.container.business;

import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.Set;

/**
 * Publishes items (their name, publish state and owner) to the services outside that keep item data.
 */
public interface ItemPublishService {

    void publishItemDeletions(Set<? extends ItemId> deletedItems);

    void publishItem(ItemId itemId, String name, boolean newVersionPublic, PersonId admin);

    boolean isReady();

    KafkaCleaningProducerState<String> beginRefill();

    /**
     * The key is a String, which is the same key type as the producer state returned by
     * beginRefill.
     */
    boolean keyHasType(String key, ItemType itemType);
}
