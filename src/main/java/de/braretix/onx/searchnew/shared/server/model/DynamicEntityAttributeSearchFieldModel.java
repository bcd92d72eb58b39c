/*
 * Immutable search field for one dynamic attribute scoped to one entity type.
 * EntityDynamicAttributesUtil builds its field name from both parts, and it always takes part in
 * free-text queries with a fixed boost. Visitors reach it through visitDynamicEntityAttributes.
 * Instances act as value objects, so they can serve as set members or map keys.
 */
package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldVisitor;

import javax.annotation.Nonnull;

/**
 * The search field of one searchable dynamic attribute of one entity type.
 */
public final class DynamicEntityAttributeSearchFieldModel implements SearchField {

  /**
   * Same boost of 5 as the profile attribute fields in DynamicSearchFieldModel, so changing it
   * shifts entity attribute hits relative to the other query fields.
   */
  private static final Float BOOST_FACTOR = Float.valueOf(5f);

  private final DynamicAttributeId _attributeId;

  private final EntityType _entityType;

  public DynamicEntityAttributeSearchFieldModel(@Nonnull final DynamicAttributeId attributeId, @Nonnull final EntityType entityType) {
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

  @Override
  public String getFieldName() {
    // The name is computed on each call rather than stored, so it always follows the util's rule
    // for this id and type.
    return EntityDynamicAttributesUtil.toSearchFieldName(_attributeId, _entityType);
  }

  @Override
  public boolean isQueryField() {
    return true;
  }

  @Override
  public Float getBoostFactor() {
    return BOOST_FACTOR;
  }

  @Override
  public <T> T accept(final SearchFieldVisitor<T> visitor) {
    return visitor.visitDynamicEntityAttributes(this);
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
    if (!(obj instanceof DynamicEntityAttributeSearchFieldModel)) {
      return false;
    }
    final DynamicEntityAttributeSearchFieldModel other = (DynamicEntityAttributeSearchFieldModel) obj;
    // Both parts count: the same attribute id under two entity types yields two distinct fields,
    // matching their two distinct field names.
    return Objects.equal(_attributeId, other._attributeId) && Objects.equal(_entityType, other._entityType);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("attributeId", _attributeId).add("entityType", _entityType).toString();
  }
}
