/*
 * Spring service producing chat badges and suggestions through the indexed-item base with item
 * type CHAT. Both public methods delegate straight to the base. The chat-specific steps are
 * parsing the id as a UUID and copying the chat type into each badge.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.chat.shared.model.ChatType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.ChatSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of chats (indexed by the chat application); the badge tells the chat type.
 */
@Service
public class ChatSearchHandlerImpl extends AbstractIndexedItemSearchHandler<ChatId, ChatSearchResultBadgeModel, ChatSuggest>
    implements ChatSearchHandler {

  public ChatSearchHandlerImpl() {
    // CHAT is what canHandle matches and what each badge gets as its type.
    super(ItemType.CHAT);
  }

  @Override
  public ImmutableMap<CompoundId, ChatSearchResultBadgeModel> createSearchResultBadgeModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    return createBadges(searchResultModel);
  }

  @Override
  public ImmutableMap<CompoundId, ChatSuggest> createSearchResultSuggestModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    return createSuggests(searchResultModel);
  }

  @Override
  protected ChatId createId(final String stringId) {
    // Chat ids are UUIDs, so the id part of the compound string is parsed with parseUUID rather
    // than taken as text.
    return new ChatId(CompoundId.parseUUID(stringId));
  }

  @Override
  protected ChatSearchResultBadgeModel newBadge() {
    return new ChatSearchResultBadgeModel();
  }

  @Override
  protected ChatSuggest newSuggest() {
    return new ChatSuggest();
  }

  /**
   * Runs once per hit from createBadges, after name, common and found-in fields are set.
   */
  @Override
  protected void initBadge(final ChatSearchResultBadgeModel badge, final CommonSearchResultModel searchResultModel) {
    final String chatType = searchResultModel.getChatType();
    // Checked first because Enum.valueOf throws NullPointerException on null, which the catch
    // below would not handle.
    if (chatType != null) {
      try {
        // valueOf needs the exact constant name; an unknown or differently cased value throws
        // IllegalArgumentException and the badge's chat type stays unset.
        badge.setChatType(ChatType.valueOf(chatType));
      } catch (final IllegalArgumentException e) {
        // an unknown chat type stays unset
      }
    }
  }
}
