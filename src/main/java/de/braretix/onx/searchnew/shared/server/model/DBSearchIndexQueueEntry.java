package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.model.SearchIndexType;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A row of the search index queue (table search_index_queue): an item and what of it to reindex. Entries
 * are equal when item and index type are equal, so duplicates of one request collapse.
 */
public class DBSearchIndexQueueEntry implements Identifiable<Long> {

  /**
   * Null until the row is stored. Neither the id nor createdAt takes part in equals or hashCode.
   */
  private Long _id;

  private ItemId _itemId;

  private SearchIndexType _indexType;

  private Date _createdAt;

  /**
   * For the iBatis result mapping.
   */
  public DBSearchIndexQueueEntry() {
    super();
  }

  public DBSearchIndexQueueEntry(@Nonnull final ItemId itemId, @Nonnull final SearchIndexType indexType) {
    _itemId = itemId;
    _indexType = indexType;
  }

  /**
   * New queue entries: each item with each index type.
   */
  @Nonnull
  public static ImmutableSet<DBSearchIndexQueueEntry> fromItemIds(@Nonnull final Iterable<? extends ItemId> itemIds,
      @Nonnull final SearchIndexType... indexTypes) {
    // The set drops equal entries and keeps first-insertion order. Two items with three index
    // types give six entries, and a repeated item adds nothing. No index types give an empty set.
    final ImmutableSet.Builder<DBSearchIndexQueueEntry> result = ImmutableSet.builder();
    for (final ItemId itemId : itemIds) {
      for (final SearchIndexType indexType : indexTypes) {
        result.add(new DBSearchIndexQueueEntry(itemId, indexType));
      }
    }
    return result.build();
  }

  @Override
  @CheckForNull
  public Long getId() {
    return _id;
  }

  public void setId(@Nullable final Long id) {
    _id = id;
  }

  @Nonnull
  public ItemId getItemId() {
    return _itemId;
  }

  public void setItemId(@Nonnull final ItemId itemId) {
    _itemId = itemId;
  }

  /**
   * The item id in its string form ("TYPE,id"), as stored in the column item_id.
   */
  @CheckForNull
  public String getItemIdString() {
    return _itemId != null ? _itemId.asString() : null;
  }

  public void setItemIdString(@Nonnull final String itemId) {
    _itemId = ItemId.parse(itemId);
  }

  /**
   * The id of what is indexed for the item: the person for a profile, the item itself for all other
   * searchable items.
   */
  @Nonnull
  public SearchableId getSearchableId() {
    // The profile check runs first, so a profile id always yields its person id, whatever else it
    // implements.
    if (_itemId instanceof ProfileId) {
      return ((ProfileId) _itemId).asPersonId();
    }
    if (_itemId instanceof SearchableId) {
      return (SearchableId) _itemId;
    }
    // A null item id also ends here, because instanceof is false for null.
    throw new IllegalStateException("item " + _itemId + " of the search index queue is not searchable");
  }

  @Nonnull
  public SearchIndexType getIndexType() {
    return _indexType;
  }

  public void setIndexType(@Nonnull final SearchIndexType indexType) {
    _indexType = indexType;
  }

  @CheckForNull
  public Date getCreatedAt() {
    return _createdAt;
  }

  public void setCreatedAt(@Nullable final Date createdAt) {
    _createdAt = createdAt;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal entries share a hash code in sets.
    return Objects.hashCode(_itemId, _indexType);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DBSearchIndexQueueEntry)) {
      return false;
    }
    final DBSearchIndexQueueEntry other = (DBSearchIndexQueueEntry) obj;
    // Index types are enum constants and are compared by identity. The item id comparison also
    // tolerates null.
    return Objects.equal(_itemId, other._itemId) && _indexType == other._indexType;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("itemId", _itemId).add("indexType", _indexType)
        .add("createdAt", _createdAt).toString();
  }
}
