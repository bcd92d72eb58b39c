package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSuggest;

import javax.annotation.Nonnull;

import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of news posts (indexed by the news application); the badge names the
 * channel the post was published in.
 */
@Service
public class NewsPostSearchHandler
    extends AbstractIndexedItemSearchHandler<NewsPostId, NewsPostSearchResultBadgeModel, NewsPostSuggest> {

  public NewsPostSearchHandler() {
    // Registers the post item type with the shared base class.
    super(ItemType.POST);
  }

  @Nonnull
  public ImmutableMap<CompoundId, NewsPostSearchResultBadgeModel> createSearchResultBadgeModel(
      @Nonnull final Iterable<? extends CommonSearchResultModel> searchResultModel) {
    return createBadges(searchResultModel);
  }

  @Nonnull
  public ImmutableMap<CompoundId, NewsPostSuggest> createSearchResultSuggestModel(
      @Nonnull final Iterable<? extends CommonSearchResultModel> searchResultModel) {
    return createSuggests(searchResultModel);
  }

  @Override
  protected NewsPostId createId(final String stringId) {
    // Only the id part of the compound id is used, and its type is not checked.
    return new NewsPostId(CompoundId.parse(stringId).getId());
  }

  @Override
  protected NewsPostSearchResultBadgeModel newBadge() {
    return new NewsPostSearchResultBadgeModel();
  }

  @Override
  protected NewsPostSuggest newSuggest() {
    return new NewsPostSuggest();
  }

  @Override
  protected void initBadge(final NewsPostSearchResultBadgeModel badge, final CommonSearchResultModel searchResultModel) {
    // the channel is the post's direct parent ("CHANNEL,<id>" in direct_parent_ids)
    NewsChannelId channelId = null;
    final Iterable<String> directParentIds = searchResultModel.getDirectParentIds();
    // Without parent ids, or without a channel among them, the badge gets neither a channel id nor
    // a title.
    if (directParentIds != null) {
      for (final String parentId : directParentIds) {
        final CompoundId parent = CompoundId.parse(parentId);
        // Types are compared by the enum constant's name. The first channel parent wins, and later
        // ones are ignored.
        if (ItemType.CHANNEL.name().equals(parent.getType())) {
          channelId = new NewsChannelId(parent.getId());
          break;
        }
      }
    }
    // Set on every call, to null when no channel parent was found.
    badge.setChannelId(channelId);
    // the link to the channel needs its id, so the title is only shown with a known channel
    badge.setChannelTitle(channelId != null ? searchResultModel.getParentName() : null);
  }
}
