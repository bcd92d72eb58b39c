/*
 * Defines the search result badge of a news channel, keyed by a news channel id and an item type.
 * It adds no state and only routes visitors to visitNewsChannel.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;

/**
 * Search result badge of a news channel.
 */
public class NewsChannelSearchResultBadgeModel extends AbstractSearchResultBadgeModel<NewsChannelId, ItemType> {

  private static final long serialVersionUID = 1L;

  public NewsChannelSearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    return visitor.visitNewsChannel(this);
  }
}
