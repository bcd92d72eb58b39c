/*
 * Search result badge for a chat, keyed by chat id and item type, adding a mutable chat type and
 * dispatching visits to the visitor's chat method.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.chat.shared.model.ChatType;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Search result badge of a chat, with its chat type.
 */
public class ChatSearchResultBadgeModel extends AbstractSearchResultBadgeModel<ChatId, ItemType> {

  private static final long serialVersionUID = 1L;

  /**
   * Null until setChatType runs, because the no-argument constructor leaves it unset, so readers
   * must handle null.
   */
  private ChatType _chatType;

  @CheckForNull
  public ChatType getChatType() {
    return _chatType;
  }

  public void setChatType(@Nullable final ChatType chatType) {
    _chatType = chatType;
  }

  public ChatSearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    return visitor.visitChat(this);
  }
}
