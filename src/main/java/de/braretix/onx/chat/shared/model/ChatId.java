/*
 * Identifies a chat by a UUID and ties it into the item id system: its type is CHAT, it takes part
 * in both visitor hierarchies, and it can be parsed from the general item id string form.
 */
package de.braretix.onx.chat.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * The id of a chat.
 */
public class ChatId extends AbstractUUIDBasedItemId implements SearchableId.SearchableItemId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public ChatId() {
    }

    public ChatId(@Nonnull final UUID id) {
        super(id);
    }

    /**
     * Fixes the item type, which the shared item id code uses to tell chat ids apart from other
     * ids.
     */
    @Override
    public ItemType getType() {
        return ItemType.CHAT;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        // Double dispatch: the visitor's overload for ChatId is chosen at compile time here.
        return v.visit(this);
    }

    /**
     * Parses through the general ItemId parser, then checks that the result really is a chat id.
     */
    @Nonnull
    public static ChatId parseNonnull(@Nonnull final String string) {
        final ItemId id = ItemId.parse(string);
        if (id instanceof ChatId) {
            return (ChatId) id;
        }
        // Reached when the string is a valid id of another type, for example a comment id, as well
        // as when ItemId.parse returns something not a ChatId.
        throw new IdParseException("Failed to parse '" + string + "' to ChatId");
    }

    /**
     * Second visitor entry point, for code that handles ids as searchable ids instead of item ids.
     */
    @Override
    public <T> T accept(@Nonnull final SearchableId.Visitor<T> visitor) {
        return visitor.visit(this);
    }
}
