/*
 * Suggestion model for wiki articles, typed by ArticleId and ItemType, which passes itself to the
 * article method of a suggest visitor.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.ArticleId;

/**
 * Suggestion of a wiki article.
 */
public class ArticleSuggest extends SuggestModel<ArticleId, ItemType> {

  private static final long serialVersionUID = 1L;

  public ArticleSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    // Lets a visitor choose the article handling without an instanceof check.
    return visitor.visitArticle(this);
  }
}
