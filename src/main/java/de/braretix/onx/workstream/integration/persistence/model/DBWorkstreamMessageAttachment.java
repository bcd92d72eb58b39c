/*
 * Mutable row bean for one attachment: the message id, the attached item and its position. The
 * no-argument constructor and the setters let the persistence framework fill it, while the other
 * constructor builds a row in code.
 */
package de.braretix.onx.workstream.integration.persistence.model;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

/**
 * A row of the attachments of the workstream messages: an item attached to a message at a
 * position.
 */
public class DBWorkstreamMessageAttachment {

    private WorkstreamMessageId _entryId;

    private ItemId _itemId;

    /**
     * Orders the attachments within one message; as a primitive int, it stays zero when no value
     * is set.
     */
    private int _position;

    /**
     * For the persistence framework.
     */
    public DBWorkstreamMessageAttachment() {
    }

    public DBWorkstreamMessageAttachment(final WorkstreamMessageId entryId, final ItemId itemId, final int position) {
        _entryId = entryId;
        _itemId = itemId;
        _position = position;
    }

    public WorkstreamMessageId getEntryId() {
        return _entryId;
    }

    public void setEntryId(final WorkstreamMessageId entryId) {
        _entryId = entryId;
    }

    public ItemId getItemId() {
        return _itemId;
    }

    public void setItemId(final ItemId itemId) {
        _itemId = itemId;
    }

    public int getPosition() {
        return _position;
    }

    public void setPosition(final int position) {
        _position = position;
    }
}
