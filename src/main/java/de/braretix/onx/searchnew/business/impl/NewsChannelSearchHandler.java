/*
 * Builds search result badges and suggestions for news channels through the shared indexed item
 * handler logic, which is set to the channel item type. The subclass supplies only the parsing of
 * ids and the empty badge and suggest objects that the base class fills.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsChannelSuggest;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of news channels (indexed by the news application).
 */
@Service
public class NewsChannelSearchHandler
    extends AbstractIndexedItemSearchHandler<NewsChannelId, NewsChannelSearchResultBadgeModel, NewsChannelSuggest> {

  public NewsChannelSearchHandler() {
    // Fixes the item type the base class works with to CHANNEL.
    super(ItemType.CHANNEL);
  }

  @Nonnull
  public ImmutableMap<CompoundId, NewsChannelSearchResultBadgeModel> createSearchResultBadgeModel(
      @Nonnull final Iterable<? extends CommonSearchResultModel> searchResultModel) {
    // The map is keyed by the compound id of each result, as produced by the base class.
    return createBadges(searchResultModel);
  }

  @Nonnull
  public ImmutableMap<CompoundId, NewsChannelSuggest> createSearchResultSuggestModel(
      @Nonnull final Iterable<? extends CommonSearchResultModel> searchResultModel) {
    return createSuggests(searchResultModel);
  }

  @Override
  protected NewsChannelId createId(final String stringId) {
    // The stored id is a compound type-and-id string; only its id part becomes the channel id.
    return new NewsChannelId(CompoundId.parse(stringId).getId());
  }

  @Override
  protected NewsChannelSearchResultBadgeModel newBadge() {
    return new NewsChannelSearchResultBadgeModel();
  }

  @Override
  protected NewsChannelSuggest newSuggest() {
    return new NewsChannelSuggest();
  }
}
