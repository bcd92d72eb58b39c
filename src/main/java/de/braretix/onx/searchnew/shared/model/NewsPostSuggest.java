/*
 * Suggestion of a news post keyed by news post id and item type; it adds no fields and only routes
 * suggest visitors to visitNewsPost.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsPostId;

/**
 * Suggestion of a news post.
 */
public class NewsPostSuggest extends SuggestModel<NewsPostId, ItemType> {

  private static final long serialVersionUID = 1L;

  public NewsPostSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitNewsPost(this);
  }
}
