/*
 * Spring service that plugs wiki chapters into the wiki handler base. It fixes the item type to
 * WIKI_CHAPTER and provides the id parsing and the badge and suggestion factories the base calls
 * for each hit.
 */
package de.braretix.onx.searchnew.business.impl;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.ChapterSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSuggest;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.ChapterId;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of wiki chapters (indexed by the wiki application); the badge names the wiki
 * the chapter belongs to, as the wiki service reports it.
 */
@Service
public class ChapterSearchHandlerImpl extends AbstractWikiItemSearchHandler<ChapterId, ChapterSearchResultBadgeModel, ChapterSuggest>
    implements ChapterSearchHandler {

  @Autowired
  public ChapterSearchHandlerImpl(@Nonnull final WikiInternalApiConnector wikiInternalApiConnector) {
    // This type is what canHandle compares against and what every badge and suggestion is stamped
    // with.
    super(ItemType.WIKI_CHAPTER, wikiInternalApiConnector);
  }

  @Override
  protected ChapterId createId(final String stringId) {
    // Takes just the id part of the compound string; a hit of another type would still parse.
    return new ChapterId(CompoundId.parse(stringId).getId());
  }

  @Override
  protected ChapterSearchResultBadgeModel newBadge() {
    // A fresh object each time, because every hit gets its own badge filled by the base.
    return new ChapterSearchResultBadgeModel();
  }

  @Override
  protected ChapterSuggest newSuggest() {
    return new ChapterSuggest();
  }
}
