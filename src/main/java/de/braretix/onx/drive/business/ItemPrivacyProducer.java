package de.braretix.onx.drive.business;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Map;

/**
 * Publishes the permissions of items (as expressions per drive action) to the other services.
 */
public interface ItemPrivacyProducer {

    /**
     * Publishes a delete marker for the item, so its permissions are dropped.
     */
    void sendDelete(ItemId itemId);

    boolean isReady();

    /**
     * An empty map is still sent as a record, not as a delete.
     */
    void send(ItemId id, Map<DriveAction, BoolExpr> actions);

    void republish(Runnable republishAction);
}
