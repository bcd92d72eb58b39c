package de.braretix.onx.searchnew.shared.model;

import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * A search model of an item that can expire (be archived).
 */
public interface HasExpirationDate {

  /**
   * The date the item was archived; null if it is not archived (its expiration date is not in the past).
   */
  @CheckForNull
  Date getArchivedDate();
}
