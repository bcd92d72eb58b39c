package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.ArticleSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of wiki articles (indexed by the wiki application); the badge names the wiki
 * the article belongs to, as the wiki service reports it.
 */
@Service
public class ArticleSearchHandlerImpl extends AbstractIndexedItemSearchHandler<ArticleId, ArticleSearchResultBadgeModel, ArticleSuggest>
    implements ArticleSearchHandler {

  private final WikiInternalApiConnector _wikiInternalApiConnector;

  @Autowired
  public ArticleSearchHandlerImpl(@Nonnull final WikiInternalApiConnector wikiInternalApiConnector) {
    super(ItemType.WIKI_ARTICLE);
    _wikiInternalApiConnector = wikiInternalApiConnector;
  }

  @Override
  public ImmutableMap<CompoundId, ArticleSearchResultBadgeModel> createSearchResultBadgeModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    final ImmutableMap<CompoundId, ArticleSearchResultBadgeModel> badges = createBadges(searchResultModel);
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
      final ArticleSearchResultBadgeModel badge = badges.get(hit.getKey());
      if (badge != null) {
        badge.setWikiInfo(wikiInfos.get(hit.getValue()));
      }
    }
    return badges;
  }

  @Override
  public ImmutableMap<CompoundId, ArticleSuggest> createSearchResultSuggestModel(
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
  protected ArticleId createId(final String stringId) {
    return new ArticleId(CompoundId.parse(stringId).getId());
  }

  @Override
  protected ArticleSearchResultBadgeModel newBadge() {
    return new ArticleSearchResultBadgeModel();
  }

  @Override
  protected ArticleSuggest newSuggest() {
    return new ArticleSuggest();
  }
}
