/*
 * Builds badges and suggestions for wiki items and attaches to each badge the info of the wiki it
 * belongs to. A hit's wiki id is taken from the first parent id whose type is the wiki item type.
 * All wiki ids found are fetched in one call to the wiki connector and set on the matching badges.
 * Suggestions come straight from the base class without wiki info.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.AbstractWikiItemSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Base of the handlers of wiki items (articles and chapters, indexed by the wiki application); the badge names
 * the wiki the item belongs to, as the wiki service reports it.
 *
 * @param <ID> id type of the items
 * @param <B> badge type
 * @param <S> suggestion type
 */
abstract class AbstractWikiItemSearchHandler<ID extends SearchableId, B extends AbstractWikiItemSearchResultBadgeModel<ID>, S extends SuggestModel<ID, ItemType>>
    extends AbstractIndexedItemSearchHandler<ID, B, S> {

  /**
   * Used only for the batched wiki info lookup.
   */
  private final WikiInternalApiConnector _wikiInternalApiConnector;

  protected AbstractWikiItemSearchHandler(@Nonnull final ItemType itemType, @Nonnull final WikiInternalApiConnector wikiInternalApiConnector) {
    super(itemType);
    _wikiInternalApiConnector = wikiInternalApiConnector;
  }

  public ImmutableMap<CompoundId, B> createSearchResultBadgeModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    // Badges are keyed by CompoundId.of(model), the same key used for wikiIds below, so the lookup
    // further down finds each hit's badge.
    final ImmutableMap<CompoundId, B> badges = createBadges(searchResultModel);
    final ImmutableMap.Builder<CompoundId, WikiId> wikiIds = ImmutableMap.builder();
    for (final CommonSearchResultModel model : searchResultModel) {
      final WikiId wikiId = getWikiId(model);
      if (wikiId != null) {
        wikiIds.put(CompoundId.of(model), wikiId);
      }
    }
    // buildKeepingLast lets a later hit with the same compound id override an earlier one, where a
    // plain build() would throw on the duplicate key.
    final ImmutableMap<CompoundId, WikiId> wikiIdsByHit = wikiIds.buildKeepingLast();
    // With no wiki among any hit's parents, the remote call is skipped and the badges are returned
    // as built.
    if (wikiIdsByHit.isEmpty()) {
      return badges;
    }
    // One batched call; the set removes repeats, so three articles of one wiki request that wiki
    // once.
    final ImmutableMap<WikiId, WikiInfo> wikiInfos = _wikiInternalApiConnector.wikiInfosByIds(ImmutableSet.copyOf(wikiIdsByHit.values()));
    for (final Map.Entry<CompoundId, WikiId> hit : wikiIdsByHit.entrySet()) {
      final B badge = badges.get(hit.getKey());
      if (badge != null) {
        // A wiki missing from the reply makes get return null, which leaves the badge's wiki info
        // null.
        badge.setWikiInfo(wikiInfos.get(hit.getValue()));
      }
    }
    return badges;
  }

  public ImmutableMap<CompoundId, S> createSearchResultSuggestModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    return createSuggests(searchResultModel);
  }

  /**
   * The wiki among the parents of the hit.
   */
  @CheckForNull
  private static WikiId getWikiId(@Nonnull final CommonSearchResultModel model) {
    // The full parent list is preferred; the direct parents are used only when it is null.
    final Iterable<String> parentIds = model.getParentIds() != null ? model.getParentIds() : model.getDirectParentIds();
    if (parentIds == null) {
      return null;
    }
    for (final String parentId : parentIds) {
      // Every parent is parsed, and the first one typed as a wiki wins; any later wiki parents are
      // ignored.
      final CompoundId parent = CompoundId.parse(parentId);
      if (ItemType.WIKI_WIKI.name().equals(parent.getType())) {
        return new WikiId(parent.getId());
      }
    }
    return null;
  }
}
