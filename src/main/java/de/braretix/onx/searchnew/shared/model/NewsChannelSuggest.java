/*
 * Suggestion of a news channel keyed by news channel id and item type; it adds no fields and only
 * routes suggest visitors to visitNewsChannel.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;

/**
 * Suggestion of a news channel.
 */
public class NewsChannelSuggest extends SuggestModel<NewsChannelId, ItemType> {

  private static final long serialVersionUID = 1L;

  public NewsChannelSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitNewsChannel(this);
  }
}
