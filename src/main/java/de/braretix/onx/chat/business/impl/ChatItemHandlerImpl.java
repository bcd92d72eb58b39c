package de.braretix.onx.chat.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.chat.business.ChatItemHandler;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.chat.shared.model.ChatId;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link ChatItemHandler}: the chats are kept by the chat service, which checks
 * the access to them, so every id stands for a chat item.
 */
@Service
public class ChatItemHandlerImpl implements ChatItemHandler {

    @Override
    public ImmutableMap<ChatId, ChatItem> getByIds(final ImmutableSet<ChatId> ids) {
        // Every requested id maps to a new ChatItem with no lookup, so the keys always equal the
        // given ids, and an empty set gives an empty map.
        return ImmutableMap.copyOf(Maps.asMap(ids, ChatItem::new));
    }
}
