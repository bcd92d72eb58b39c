package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Search result badge of an item of a wiki (article or chapter), with the wiki it belongs to.
 *
 * @param <ID> id type of the items
 */
public abstract class AbstractWikiItemSearchResultBadgeModel<ID extends SearchableId> extends AbstractSearchResultBadgeModel<ID, ItemType> {

  private static final long serialVersionUID = 1L;

  /**
   * Stays null until set, so callers of getWikiInfo have to handle null.
   */
  private WikiInfo _wikiInfo;

  @CheckForNull
  public WikiInfo getWikiInfo() {
    return _wikiInfo;
  }

  public void setWikiInfo(@Nullable final WikiInfo wikiInfo) {
    _wikiInfo = wikiInfo;
  }

  /**
   * Concrete subclasses fix the id type.
   */
  protected AbstractWikiItemSearchResultBadgeModel() {
    super();
  }
}
