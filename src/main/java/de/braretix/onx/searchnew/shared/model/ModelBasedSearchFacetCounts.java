/*
 * Holds facet counts as an immutable list of entries, each pairing a resolved model with its
 * count, plus the sort type reported through SearchFacetCounts. Subclasses fix the model type and
 * call the protected constructor, which copies the entries. Entries whose value could not be
 * resolved have a null model but still carry their count, so readers must handle a missing model.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Facet counts whose values are resolved to models (e.g. persons) for display.
 *
 * @param <M> model type
 */
public abstract class ModelBasedSearchFacetCounts<M> implements SearchFacetCounts {

  private static final long serialVersionUID = 1L;

  /**
   * One facet value: its model (null if it could not be resolved) and its count.
   */
  public static class SearchFacetCountEntry<M> implements Serializable {

    private static final long serialVersionUID = 1L;

    private M _facetModel;

    /**
     * A boxed Long that callers of the public constructor must pass non-null; only the GWT
     * constructor leaves it null.
     */
    private Long _count;

    /**
     * For GWT serialization only.
     */
    @Deprecated
    SearchFacetCountEntry() {
      super();
    }

    public SearchFacetCountEntry(@Nullable final M facetModel, @Nonnull final Long count) {
      _facetModel = facetModel;
      _count = count;
    }

    @CheckForNull
    public M getFacetModel() {
      return _facetModel;
    }

    @Nonnull
    public Long getCount() {
      return _count;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).add("facetModel", _facetModel).add("count", _count).toString();
    }
  }

  /**
   * Null only for instances made by the GWT constructor.
   */
  private ImmutableList<SearchFacetCountEntry<M>> _facetCounts;

  private FacetSortType _sortType;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  protected ModelBasedSearchFacetCounts() {
    super();
  }

  protected ModelBasedSearchFacetCounts(@Nonnull final Iterable<SearchFacetCountEntry<M>> facetCounts,
      @Nonnull final FacetSortType sortType) {
    // ImmutableList.copyOf keeps the iteration order and throws a NullPointerException on a null
    // entry; later changes to the iterable are not seen.
    _facetCounts = ImmutableList.copyOf(facetCounts);
    _sortType = sortType;
  }

  @Nonnull
  public ImmutableList<SearchFacetCountEntry<M>> getFacetCounts() {
    return _facetCounts;
  }

  @Override
  public FacetSortType getSortType() {
    return _sortType;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("facetCounts", _facetCounts).add("sortType", _sortType).toString();
  }
}
