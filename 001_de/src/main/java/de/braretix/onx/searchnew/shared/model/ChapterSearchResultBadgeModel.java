package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.ChapterId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Search result badge of a wiki chapter, with the wiki it belongs to.
 */
public class ChapterSearchResultBadgeModel extends AbstractSearchResultBadgeModel<ChapterId, ItemType> {

  private static final long serialVersionUID = 1L;

  private WikiInfo _wikiInfo;

  @CheckForNull
  public WikiInfo getWikiInfo() {
    return _wikiInfo;
  }

  public void setWikiInfo(@Nullable final WikiInfo wikiInfo) {
    _wikiInfo = wikiInfo;
  }

  public ChapterSearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    return visitor.visitChapter(this);
  }
}
