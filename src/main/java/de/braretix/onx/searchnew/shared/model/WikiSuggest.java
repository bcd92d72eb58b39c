/*
 * Suggestion entry for a wiki, keyed by WikiId, with no state beyond its SuggestModel base.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.WikiId;

/**
 * Suggestion of a wiki.
 */
public class WikiSuggest extends SuggestModel<WikiId, ItemType> {

  private static final long serialVersionUID = 1L;

  public WikiSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    // Routes the visitor to its visitWiki branch.
    return visitor.visitWiki(this);
  }
}
