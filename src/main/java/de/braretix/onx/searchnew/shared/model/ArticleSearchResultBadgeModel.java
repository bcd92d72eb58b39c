package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.wiki.shared.model.ArticleId;

/**
 * Search result badge of a wiki article, with the wiki it belongs to.
 */
public class ArticleSearchResultBadgeModel extends AbstractWikiItemSearchResultBadgeModel<ArticleId> {

  private static final long serialVersionUID = 1L;

  public ArticleSearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    // Double dispatch: the visitor receives the concrete article type.
    return visitor.visitArticle(this);
  }
}
