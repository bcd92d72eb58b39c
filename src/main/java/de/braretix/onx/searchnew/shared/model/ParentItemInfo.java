/*
 * Holds the id and an optional display name of the item that contains a search hit. equals is not
 * overridden, so two instances with the same id and name are still unequal.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Id and name of the item (e.g. drive folder) a search hit lies in.
 */
public class ParentItemInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private ItemId _itemId;

  private String _itemName;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  ParentItemInfo() {
    super();
  }

  public ParentItemInfo(@Nonnull final ItemId itemId, @Nullable final String itemName) {
    _itemId = itemId;
    // The name may stay null. getItemName returns that null as is, so callers must check for it
    // before showing the name.
    _itemName = itemName;
  }

  @Nonnull
  public ItemId getItemId() {
    return _itemId;
  }

  @CheckForNull
  public String getItemName() {
    return _itemName;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("itemId", _itemId).add("itemName", _itemName).toString();
  }
}
