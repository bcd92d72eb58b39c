package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.container.shared.model.SearchableId;

import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A hit of the built-in search as shown in the result list: the found item with the fields in which the
 * search text was found.
 *
 * @param <ID> id type of the found item
 * @param <TYPE> type of the found item
 */
public interface SearchResultBadgeModel<ID extends SearchableId, TYPE> extends FederatedSearchResultEntry {

  ID getId();

  TYPE getType();

  @CheckForNull
  String getName();

  @CheckForNull
  Date getModifyDate();

  /**
   * The fields with the highlighted snippets in which the search text was found.
   */
  @Nonnull
  List<BadgeField> getFoundInFields();

  <T> T visit(@Nonnull SearchResultBadgeVisitor<T> visitor);

  /**
   * Federated visitors see every built-in badge through this one method. The specific badge kind
   * is reached through visit with a SearchResultBadgeVisitor.
   */
  @Override
  default <T> T invite(@Nonnull final FederatedSearchResultEntryVisitor<T> visitor) {
    return visitor.visitSearchResultBadgeModel(this);
  }
}
