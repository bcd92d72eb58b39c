package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.wiki.shared.model.ChapterId;

/**
 * Search result badge of a wiki chapter, with the wiki it belongs to.
 */
public class ChapterSearchResultBadgeModel extends AbstractWikiItemSearchResultBadgeModel<ChapterId> {

  private static final long serialVersionUID = 1L;

  public ChapterSearchResultBadgeModel() {
    super();
  }

  /**
   * Dispatches to the chapter case, so visitors handle chapter badges apart from other wiki items.
   */
  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    return visitor.visitChapter(this);
  }
}
