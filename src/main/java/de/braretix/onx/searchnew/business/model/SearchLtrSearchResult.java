package de.braretix.onx.searchnew.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * One hit of a tracked search: the document id and its learning to rank feature values.
 */
public final class SearchLtrSearchResult {

  private final String _id;

  private final ImmutableMap<String, Double> _features;

  /**
   * ImmutableMap rejects null keys and values, so every named feature carries a value and the map
   * cannot change after the result is built.
   */
  public SearchLtrSearchResult(@Nonnull final String id, @Nonnull final ImmutableMap<String, Double> features) {
    _id = id;
    _features = features;
  }

  @Nonnull
  public String getId() {
    return _id;
  }

  @Nonnull
  public ImmutableMap<String, Double> getFeatures() {
    return _features;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("features", _features).toString();
  }
}
