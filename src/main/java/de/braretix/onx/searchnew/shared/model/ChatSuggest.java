/*
 * Suggest model for a chat, keyed by chat id and item type, whose visit call dispatches to the
 * visitor's chat method and returns its result.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * Suggestion of a chat.
 */
public class ChatSuggest extends SuggestModel<ChatId, ItemType> {

  private static final long serialVersionUID = 1L;

  public ChatSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitChat(this);
  }
}
