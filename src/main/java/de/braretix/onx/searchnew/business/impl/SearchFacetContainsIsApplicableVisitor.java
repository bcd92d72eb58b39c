/*
 * Decides per facet type whether a text filter over the facet's values applies, answering TRUE or
 * FALSE from the visit method that matches the facet's type. Static, context, filter type and
 * status facets are decided from the facet alone. The two attribute facets look up their
 * configuration through the injected FacetDataAccessor on every visit, and an attribute whose
 * configuration is not found is never applicable.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.searchnew.shared.model.CommonFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;

import javax.annotation.Nonnull;

/**
 * Whether the values of a facet can be searched (facet contains): only for the facets over free values, i.e.
 * tags, drive document types and the dynamic attributes without predefined values.
 */
public final class SearchFacetContainsIsApplicableVisitor implements SearchFacet.Visitor<Boolean> {

  /**
   * The configuration the decision needs.
   */
  public interface FacetDataAccessor {

    /**
     * Returns empty when the entity type has no dynamic attribute with this id, and the visitor
     * then answers false.
     */
    @Nonnull
    Optional<DynamicAttributeConfig> getEntityDynamicAttributeConfig(@Nonnull EntityType entityType,
        @Nonnull DynamicAttributeId entityAttributeId);

    /**
     * Looked up by the facet's name. An empty result makes the profile attribute facet not
     * applicable.
     */
    @Nonnull
    Optional<ProfileAttributeConfiguration> getProfileAttributeConfig(@Nonnull String attributeName);
  }

  /**
   * This is the only source of configuration and it is queried on each visit, so the answers
   * follow whatever it returns at call time.
   */
  private final FacetDataAccessor _facetDataAccessor;

  public SearchFacetContainsIsApplicableVisitor(@Nonnull final FacetDataAccessor facetDataAccessor) {
    _facetDataAccessor = facetDataAccessor;
  }

  @Override
  public Boolean visit(final StaticSearchFacet facet) {
    // Of the static facets only these two answer true. Every other constant answers false.
    return Boolean.valueOf(facet == StaticSearchFacet.TAG || facet == StaticSearchFacet.DRIVE_DOCUMENT_TYPE);
  }

  @Override
  public Boolean visit(final SearchContextFacet facet) {
    // Search context facets are never applicable, whatever the facet instance.
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final CommonFilterTypeSearchFacet facet) {
    // Common filter type facets always answer false.
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final EntityFilterTypeSearchFacet facet) {
    // Entity filter type facets always answer false.
    return Boolean.FALSE;
  }

  /**
   * Values of selection inputs are predefined, and person values are ids: neither can be searched as text.
   */
  @Override
  public Boolean visit(final EntityDynamicAttributeSearchFacet facet) {
    final Optional<DynamicAttributeConfig> config =
        _facetDataAccessor.getEntityDynamicAttributeConfig(facet.getEntityType(), facet.getAttributeId());
    // All three conditions must hold: the config is present and its input is neither a
    // SelectionInput nor a PersonSuggestInput. A missing config or either of those inputs gives
    // false, and any other input of a present config gives true.
    return Boolean.valueOf(config.isPresent() && !(config.get().getInput() instanceof SelectionInput)
        && !(config.get().getInput() instanceof PersonSuggestInput));
  }

  @Override
  public Boolean visit(final EntityStatusSearchFacet facet) {
    // Entity status facets always answer false.
    return Boolean.FALSE;
  }

  /**
   * Select and check box attributes have predefined values; all other attributes can be searched.
   */
  @Override
  public Boolean visit(final ProfileAttributeSearchFacet facet) {
    final Optional<ProfileAttributeConfiguration> config = _facetDataAccessor.getProfileAttributeConfig(facet.getName());
    // A present config of type SELECT or CHECKRADIO gives false, any other type gives true, and a
    // missing config gives false.
    return Boolean.valueOf(config.isPresent() && config.get().getType() != ProfileAttributeType.SELECT
        && config.get().getType() != ProfileAttributeType.CHECKRADIO);
  }
}
