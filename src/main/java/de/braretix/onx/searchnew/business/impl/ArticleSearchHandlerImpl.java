/*
 * Spring service that plugs wiki articles into the wiki handler base. It fixes the item type to
 * WIKI_ARTICLE and supplies the id parsing and the badge and suggestion factories the base calls
 * for each hit.
 */
package de.braretix.onx.searchnew.business.impl;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.ArticleSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.ArticleId;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of wiki articles (indexed by the wiki application); the badge names the wiki
 * the article belongs to, as the wiki service reports it.
 */
@Service
public class ArticleSearchHandlerImpl extends AbstractWikiItemSearchHandler<ArticleId, ArticleSearchResultBadgeModel, ArticleSuggest>
    implements ArticleSearchHandler {

  @Autowired
  public ArticleSearchHandlerImpl(@Nonnull final WikiInternalApiConnector wikiInternalApiConnector) {
    // The item type decides which hits canHandle accepts and is set as the type of every badge.
    super(ItemType.WIKI_ARTICLE, wikiInternalApiConnector);
  }

  @Override
  protected ArticleId createId(final String stringId) {
    // Only the id part of the "TYPE,id" compound string becomes the article id; the type part is
    // not checked here.
    return new ArticleId(CompoundId.parse(stringId).getId());
  }

  @Override
  protected ArticleSearchResultBadgeModel newBadge() {
    // A new badge per call, since the base fills and stores each one separately.
    return new ArticleSearchResultBadgeModel();
  }

  @Override
  protected ArticleSuggest newSuggest() {
    return new ArticleSuggest();
  }
}
