package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The views of the search page: the result list, or the page to edit a saved search filter.
 */
public enum SearchResultViewType {

  RESULT_LIST,

  EDIT_FILTER;

  /**
   * toSearchTokenParamArray leaves this value out of the token, so changing it changes how
   * existing tokens without a view type read.
   */
  @Nonnull
  public static SearchResultViewType getDefault() {
    return RESULT_LIST;
  }

  /**
   * The view type of a history token parameter; the default for null or unknown values.
   */
  @Nonnull
  public static SearchResultViewType fromParam(@Nullable final String param) {
    final SearchResultViewType result = getByName(param);
    return result != null ? result : getDefault();
  }

  @CheckForNull
  private static SearchResultViewType getByName(@Nullable final String name) {
    for (final SearchResultViewType type : values()) {
      // Exact, case-sensitive match on the constant name. A null name matches nothing, since
      // name() is never null.
      if (type.name().equals(name)) {
        return type;
      }
    }
    return null;
  }
}
