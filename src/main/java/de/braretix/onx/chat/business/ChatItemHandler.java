package de.braretix.onx.chat.business;

import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.container.business.ItemHandler;

/**
 * Provides the chats as items.
 */
public interface ChatItemHandler extends ItemHandler<ChatId, ChatItem> {
}
