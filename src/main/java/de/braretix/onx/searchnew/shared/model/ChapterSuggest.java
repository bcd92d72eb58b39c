/*
 * Suggest model for a wiki chapter, keyed by chapter id and item type; its visit call dispatches
 * to the visitor's chapter method and returns that method's result.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.ChapterId;

/**
 * Suggestion of a wiki chapter.
 */
public class ChapterSuggest extends SuggestModel<ChapterId, ItemType> {

  private static final long serialVersionUID = 1L;

  public ChapterSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitChapter(this);
  }
}
