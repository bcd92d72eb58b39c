/*
 * Value object for a facet over one dynamic attribute of one entity type. It is requested only for
 * searches whose filter type is that entity type's filter type: applyForFilterType matches just
 * that one and applyWithoutFilterType is false, and both ignore the configuration provider.
 * Equality and hash use both fields.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Value counts of one facetable dynamic attribute of one entity type.
 */
public class EntityDynamicAttributeSearchFacet implements SearchFacet {

  private static final long serialVersionUID = 1L;

  private DynamicAttributeId _attributeId;

  private EntityType _entityType;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  EntityDynamicAttributeSearchFacet() {
    super();
  }

  public EntityDynamicAttributeSearchFacet(@Nonnull final DynamicAttributeId attributeId, @Nonnull final EntityType entityType) {
    _attributeId = attributeId;
    _entityType = entityType;
  }

  @Nonnull
  public DynamicAttributeId getAttributeId() {
    return _attributeId;
  }

  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  /**
   * The facet is named after the Solr field holding the facet values of the attribute.
   */
  @Override
  public String getFacetName() {
    // For entity type EVENT and an attribute whose getId() yields 42, the name is
    // "entity_facet_dynamic_EVENT_42".
    return "entity_facet_dynamic_" + _entityType.name() + "_" + _attributeId.getId();
  }

  @Override
  public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    // The target filter type is looked up on each call, and the predicate compares with equals, so
    // any filter type equal to it matches.
    return Predicates.<FilterType>equalTo(FilterTypes.getByEntityType(_entityType));
  }

  @Override
  public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    // With no filter type chosen, this facet is never requested.
    return false;
  }

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_attributeId, _entityType);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof also admits subclasses, unlike the exact class check in
    // CommonFilterTypeSearchFacet.
    if (!(obj instanceof EntityDynamicAttributeSearchFacet)) {
      return false;
    }
    final EntityDynamicAttributeSearchFacet other = (EntityDynamicAttributeSearchFacet) obj;
    return Objects.equal(_attributeId, other._attributeId) && Objects.equal(_entityType, other._entityType);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("attributeId", _attributeId).add("entityType", _entityType).toString();
  }
}
