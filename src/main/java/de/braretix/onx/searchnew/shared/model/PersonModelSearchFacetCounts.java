package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

/**
 * Facet counts of person ids, resolved to the teasers of the persons.
 */
public class PersonModelSearchFacetCounts extends ModelBasedSearchFacetCounts<PersonTeaserModel> {

  private static final long serialVersionUID = 1L;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  PersonModelSearchFacetCounts() {
    super();
  }

  public PersonModelSearchFacetCounts(@Nonnull final Iterable<SearchFacetCountEntry<PersonTeaserModel>> facetCounts,
      @Nonnull final FacetSortType sortType) {
    // The superclass copies the entries, so the caller may reuse the iterable.
    super(facetCounts, sortType);
  }

  @Override
  public <T> T accept(final SearchFacetCountsVisitor<T> visitor) {
    // Overload resolution picks the visit variant for PersonModelSearchFacetCounts from the static
    // type of this.
    return visitor.visit(this);
  }
}
