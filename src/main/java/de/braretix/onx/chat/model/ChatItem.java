package de.braretix.onx.chat.model;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A chat of the chat service as an {@link Item}. The chat itself is kept by the chat service, which
 * also decides who may use it, so the item has no parent.
 */
public class ChatItem implements Item<ChatId> {

    private final ChatId _id;

    public ChatItem(@Nonnull final ChatId id) {
        _id = id;
    }

    @Override
    public ChatId getId() {
        return _id;
    }

    @Override
    @CheckForNull
    public ItemId getParentId() {
        // This is always null, whatever the id.
        return null;
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.HIERARCHY;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // This dispatches to the visitor's overload for ChatItem.
        return visitor.visit(this);
    }
}
