package de.braretix.onx.searchnew.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * The search filters users stored.
 */
public interface SearchFilterDAO {

  /**
   * Deletes all search filters the person stored.
   *
   * @return the number of deleted filters
   */
  int deleteStoredSearchFilterByPersonId(@Nonnull PersonId personId);
}
