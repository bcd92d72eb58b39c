/*
 * Adapts a stored workstream message to the Item interface. The id and type are read from the
 * wrapped DBWorkstreamMessage on each call, the parent is the message's origin item, and the
 * module type is always the workstream. FROM_DB_WORKSTREAM_MESSAGE is a shared Guava Function
 * whose applySafe wraps a message by calling the constructor.
 */
package de.braretix.onx.workstream.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;

/**
 * A workstream message as an {@link Item}; its parent is the origin of the message, the item in
 * whose workstream it is.
 */
public class WorkstreamItem implements Item<WorkstreamMessageId> {

    /**
     * Holds no state, so the one static instance can be reused anywhere; each input yields a new
     * wrapper.
     */
    public static final Function<DBWorkstreamMessage, WorkstreamItem> FROM_DB_WORKSTREAM_MESSAGE = new NullPermeableFunction<DBWorkstreamMessage, WorkstreamItem>() {
        @Override
        protected WorkstreamItem applySafe(final DBWorkstreamMessage input) {
            return new WorkstreamItem(input);
        }
    };

    private final DBWorkstreamMessage _message;

    /**
     * Copies nothing. Every getter delegates to the wrapped message at call time, so changes to
     * that message show through.
     */
    public WorkstreamItem(@Nonnull final DBWorkstreamMessage message) {
        _message = message;
    }

    @Nonnull
    public DBWorkstreamMessage getMessage() {
        return _message;
    }

    @Override
    public WorkstreamMessageId getId() {
        return _message.getId();
    }

    @Override
    public ItemId getParentId() {
        return _message.getOriginItemId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.WORKSTREAM;
    }

    /**
     * @return the type of the message
     */
    @Nonnull
    public WorkstreamMessageType getType() {
        return _message.getType();
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
