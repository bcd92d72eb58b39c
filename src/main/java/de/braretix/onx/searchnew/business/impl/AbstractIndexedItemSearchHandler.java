package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.AbstractSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Base of the handlers of items other applications index (chats, drive documents, wiki and news items):
 * badges and suggestions are built from the fields of the Solr documents, each handler adds what is
 * special to its items.
 *
 * @param <ID> id type of the items
 * @param <B> badge type
 * @param <S> suggestion type
 */
abstract class AbstractIndexedItemSearchHandler<ID extends SearchableId, B extends AbstractSearchResultBadgeModel<ID, ItemType>, S extends SuggestModel<ID, ItemType>>
    extends AbstractSearchHandler<ID, ItemType> {

  /**
   * The same delimiter is passed for all four found-in fields.
   */
  private static final String FOUND_IN_DELIMITER = "... ";

  private final ItemType _itemType;

  protected AbstractIndexedItemSearchHandler(@Nonnull final ItemType itemType) {
    // Each handler serves exactly one item type, fixed at construction.
    _itemType = itemType;
  }

  @Override
  protected boolean canHandle(final Type type) {
    // Compared with equals against that single item type.
    return _itemType.equals(type);
  }

  @Nonnull
  protected abstract B newBadge();

  @Nonnull
  protected abstract S newSuggest();

  /**
   * Fills what is special to the handled items into the badge; by default nothing.
   */
  protected void initBadge(@Nonnull final B badge, @Nonnull final CommonSearchResultModel searchResultModel) {
    // nothing special
  }

  /**
   * Fills what is special to the handled items into the suggestion; by default nothing.
   */
  protected void initSuggest(@Nonnull final S suggest, @Nonnull final CommonSearchResultModel searchResultModel) {
    // nothing special
  }

  /**
   * The badges of the hits: name, dates and the fields the text was found in (name, content, description,
   * comments) from the document, plus what the handler adds.
   */
  @Nonnull
  protected ImmutableMap<CompoundId, B> createBadges(@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultModels) {
    // An empty input returns an empty map at once, without creating any badge.
    if (Iterables.isEmpty(searchResultModels)) {
      return ImmutableMap.of();
    }
    // Insertion order keeps the order of the hits, and ImmutableMap.copyOf keeps that order. If
    // two hits give the same compound id, the later badge replaces the earlier one in the earlier
    // one's position.
    final Map<CompoundId, B> result = new LinkedHashMap<>();
    for (final CommonSearchResultModel model : searchResultModels) {
      final B badge = newBadge();
      badge.setId(createId(model.getId()));
      badge.setType(_itemType);
      badge.setName(model.getName());
      badge.setCommonFields(model);
      // The found-in fields are added in a fixed order: name, content, description, comments.
      addFoundInField("name", badge, model, FOUND_IN_DELIMITER);
      addFoundInField("content", badge, model, FOUND_IN_DELIMITER);
      addFoundInField("description", badge, model, FOUND_IN_DELIMITER);
      addFoundInField("comments", badge, model, FOUND_IN_DELIMITER);
      // The subclass hook runs last, so it can override anything set above.
      initBadge(badge, model);
      result.put(CompoundId.of(model), badge);
    }
    return ImmutableMap.copyOf(result);
  }

  /**
   * The suggestions of the hits: id, name and highlighted name from the document, plus what the handler
   * adds.
   */
  @Nonnull
  protected ImmutableMap<CompoundId, S> createSuggests(@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultModels) {
    if (Iterables.isEmpty(searchResultModels)) {
      return ImmutableMap.of();
    }
    final Map<CompoundId, S> result = new LinkedHashMap<>();
    for (final CommonSearchResultModel model : searchResultModels) {
      final S suggest = newSuggest();
      // Fills the id, name and highlighted name from the document before the subclass hook runs.
      applySearchData(model, _itemType, suggest);
      initSuggest(suggest, model);
      // Same ordering as the badges: hit order is kept, and a repeated compound id replaces the
      // earlier entry.
      result.put(CompoundId.of(model), suggest);
    }
    return ImmutableMap.copyOf(result);
  }
}
