/*
 * A facet keyed by the name of a profile attribute. The facet key is built from that name, and the
 * facet applies only when the PROFILES filter type is selected. Equality and hash use the name
 * alone.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import javax.annotation.Nonnull;

/**
 * Value counts of one facetable profile attribute.
 */
public class ProfileAttributeSearchFacet implements SearchFacet {

  private static final long serialVersionUID = 1L;

  private String _name;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  ProfileAttributeSearchFacet() {
    super();
  }

  public ProfileAttributeSearchFacet(@Nonnull final String name) {
    _name = name;
  }

  /**
   * Name of the profile attribute.
   */
  @Nonnull
  public String getName() {
    return _name;
  }

  /**
   * The facet is named after the Solr field holding the facet values of the attribute.
   */
  @Override
  public String getFacetName() {
    // For example, name "department" gives the key "profile_facet_dynamic_department". Equal names
    // therefore always give the same key.
    return "profile_facet_dynamic_" + _name;
  }

  @Override
  public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    // The configuration provider is ignored. The predicate accepts only StaticFilterType.PROFILES
    // and rejects every other filter type.
    return Predicates.<FilterType>equalTo(StaticFilterType.PROFILES);
  }

  @Override
  public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    // Always false, so the facet is never applied when no single filter type is selected.
    return false;
  }

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public int hashCode() {
    return _name.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Compared by raw attribute name only, with case-sensitive String equals.
    return this == obj || obj instanceof ProfileAttributeSearchFacet && _name.equals(((ProfileAttributeSearchFacet) obj)._name);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("name", _name).toString();
  }
}
