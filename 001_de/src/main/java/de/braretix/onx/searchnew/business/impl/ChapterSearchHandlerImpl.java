package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.ChapterSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of wiki chapters (indexed by the wiki application); the badge names the wiki
 * the chapter belongs to, as the wiki service reports it.
 */
@Service
public class ChapterSearchHandlerImpl extends AbstractIndexedItemSearchHandler<ChapterId, ChapterSearchResultBadgeModel, ChapterSuggest>
    implements ChapterSearchHandler {

  private final WikiInternalApiConnector _wikiInternalApiConnector;

  @Autowired
  public ChapterSearchHandlerImpl(@Nonnull final WikiInternalApiConnector wikiInternalApiConnector) {
    super(ItemType.WIKI_CHAPTER);
    _wikiInternalApiConnector = wikiInternalApiConnector;
  }

  @Override
  public ImmutableMap<CompoundId, ChapterSearchResultBadgeModel> createSearchResultBadgeModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    final ImmutableMap<CompoundId, ChapterSearchResultBadgeModel> badges = createBadges(searchResultModel);
    final ImmutableMap.Builder<CompoundId, WikiId> wikiIds = ImmutableMap.builder();
    for (final CommonSearchResultModel model : searchResultModel) {
      final WikiId wikiId = getWikiId(model);
      if (wikiId != null) {
        wikiIds.put(CompoundId.of(model), wikiId);
      }
    }
    final ImmutableMap<CompoundId, WikiId> wikiIdsByHit = wikiIds.buildKeepingLast();
    if (wikiIdsByHit.isEmpty()) {
      return badges;
    }
    final ImmutableMap<WikiId, WikiInfo> wikiInfos = _wikiInternalApiConnector.wikiInfosByIds(ImmutableSet.copyOf(wikiIdsByHit.values()));
    for (final Map.Entry<CompoundId, WikiId> hit : wikiIdsByHit.entrySet()) {
      final ChapterSearchResultBadgeModel badge = badges.get(hit.getKey());
      if (badge != null) {
        badge.setWikiInfo(wikiInfos.get(hit.getValue()));
      }
    }
    return badges;
  }

  @Override
  public ImmutableMap<CompoundId, ChapterSuggest> createSearchResultSuggestModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    return createSuggests(searchResultModel);
  }

  /**
   * The wiki among the parents of the hit.
   */
  @CheckForNull
  private static WikiId getWikiId(@Nonnull final CommonSearchResultModel model) {
    final Iterable<String> parentIds = model.getParentIds() != null ? model.getParentIds() : model.getDirectParentIds();
    if (parentIds == null) {
      return null;
    }
    for (final String parentId : parentIds) {
      final CompoundId parent = CompoundId.parse(parentId);
      if (ItemType.WIKI_WIKI.name().equals(parent.getType())) {
        return new WikiId(parent.getId());
      }
    }
    return null;
  }

  @Override
  protected ChapterId createId(final String stringId) {
    return new ChapterId(CompoundId.parse(stringId).getId());
  }

  @Override
  protected ChapterSearchResultBadgeModel newBadge() {
    return new ChapterSearchResultBadgeModel();
  }

  @Override
  protected ChapterSuggest newSuggest() {
    return new ChapterSuggest();
  }
}
