/*
 * Badge model for a wiki search result, keyed by WikiId and typed by ItemType, with no fields of
 * its own.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.WikiId;

/**
 * Search result badge of a wiki.
 */
public class WikiSearchResultBadgeModel extends AbstractSearchResultBadgeModel<WikiId, ItemType> {

  private static final long serialVersionUID = 1L;

  public WikiSearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    // Double dispatch: the visitor's visitWiki branch handles this badge.
    return visitor.visitWiki(this);
  }
}
