/*
 * Sub-filter value object naming a dynamic attribute, the entity type it belongs to and a set of
 * accepted values, dispatched to the visitor's entity-dynamic-attribute method. All three fields
 * take part in equality, hash and toString, so two filters on the same attribute but with
 * different entity types differ.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Restricts entities of one entity type to the ones whose dynamic attribute has one of the given values.
 */
public class EntityDynamicAttributeSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private DynamicAttributeId _attributeId;

  private EntityType _entityType;

  private ImmutableSet<String> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  EntityDynamicAttributeSubFilter() {
    super();
  }

  public EntityDynamicAttributeSubFilter(@Nonnull final DynamicAttributeId attributeId, @Nonnull final EntityType entityType,
      @Nonnull final Iterable<String> filterValues) {
    _attributeId = attributeId;
    _entityType = entityType;
    // Values are copied into an immutable set: duplicates collapse, first-seen order is kept, null
    // elements throw NullPointerException, and an empty iterable gives an empty set rather than an
    // error.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  @Nonnull
  public DynamicAttributeId getAttributeId() {
    return _attributeId;
  }

  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  @Nonnull
  public ImmutableSet<String> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitEntityDynamicAttributeSubFilter(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_attributeId, _entityType, _filterValues);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EntityDynamicAttributeSubFilter)) {
      return false;
    }
    final EntityDynamicAttributeSubFilter other = (EntityDynamicAttributeSubFilter) obj;
    // The value sets compare as sets, so values a,b and b,a match; attribute id and entity type
    // use their own equals.
    return Objects.equal(_attributeId, other._attributeId) && Objects.equal(_entityType, other._entityType)
        && Objects.equal(_filterValues, other._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("attributeId", _attributeId).add("entityType", _entityType)
        .add("filterValues", _filterValues).toString();
  }
}
