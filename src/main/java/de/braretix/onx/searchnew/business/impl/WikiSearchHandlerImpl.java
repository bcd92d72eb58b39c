/*
 * Turns search hits of wiki documents into badge and suggestion maps keyed by compound id. It does
 * this by giving the shared indexed-item handler its wiki-specific hooks: createId, newBadge and
 * newSuggest. Both public methods pass the hits straight to the inherited createBadges and
 * createSuggests.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.WikiSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WikiSuggest;
import de.braretix.onx.wiki.shared.model.WikiId;

import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of wikis (indexed by the wiki application).
 */
@Service
public class WikiSearchHandlerImpl extends AbstractIndexedItemSearchHandler<WikiId, WikiSearchResultBadgeModel, WikiSuggest>
    implements WikiSearchHandler {

  public WikiSearchHandlerImpl() {
    // Fixes WIKI_WIKI as the item type this handler is built for.
    super(ItemType.WIKI_WIKI);
  }

  @Override
  public ImmutableMap<CompoundId, WikiSearchResultBadgeModel> createSearchResultBadgeModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    // The authorization context is not used here, so this class applies no per-user check to the
    // hits it is given.
    return createBadges(searchResultModel);
  }

  @Override
  public ImmutableMap<CompoundId, WikiSuggest> createSearchResultSuggestModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    return createSuggests(searchResultModel);
  }

  @Override
  protected WikiId createId(final String stringId) {
    // Parses the string as a compound id and keeps only its inner id part for the WikiId.
    return new WikiId(CompoundId.parse(stringId).getId());
  }

  @Override
  protected WikiSearchResultBadgeModel newBadge() {
    return new WikiSearchResultBadgeModel();
  }

  @Override
  protected WikiSuggest newSuggest() {
    return new WikiSuggest();
  }
}
