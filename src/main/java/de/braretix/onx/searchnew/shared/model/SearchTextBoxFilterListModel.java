/*
 * Serializable value holding the search text box filters keyed by id, plus the id of the default
 * one. The public constructor fills both fields, and GWT fills them through the package-private
 * constructor.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The configured filters of the search text box in their configured order, with the default one.
 */
public class SearchTextBoxFilterListModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private SearchTextBoxFilterId _defaultfilter;

  /**
   * ImmutableMap.copyOf keeps the iteration order of the given map, which is how the configured
   * order survives; it rejects null keys and values with a NullPointerException.
   */
  private ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> _filters;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchTextBoxFilterListModel() {
    super();
  }

  public SearchTextBoxFilterListModel(@Nonnull final SearchTextBoxFilterId defaultfilter,
      @Nonnull final Map<SearchTextBoxFilterId, SearchTextBoxFilterModel> filters) {
    _defaultfilter = defaultfilter;
    _filters = ImmutableMap.copyOf(filters);
  }

  @Nonnull
  public SearchTextBoxFilterId getDefaultfilter() {
    return _defaultfilter;
  }

  @Nonnull
  public ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> getFilters() {
    return _filters;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("defaultfilter", _defaultfilter).add("filters", _filters).toString();
  }
}
