/*
 * Immutable query field for one profile attribute, identified by the attribute name alone, boosted
 * at 5 and dispatched to visitDynamicAttributes.
 */
package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldVisitor;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;

import javax.annotation.Nonnull;

/**
 * The search field of one searchable profile attribute ("profile_dynamic_" + attribute name).
 */
public final class DynamicSearchFieldModel implements SearchField {

  private static final Float BOOST_FACTOR = Float.valueOf(5f);

  private final String _attributeName;

  public DynamicSearchFieldModel(@Nonnull final String attributeName) {
    _attributeName = attributeName;
  }

  @Nonnull
  public String getAttributeName() {
    return _attributeName;
  }

  @Override
  public String getFieldName() {
    // The name is the shared profile prefix followed by the raw attribute name, unaltered, so an
    // attribute named skills yields the prefix directly followed by skills.
    return CommonSearchModel.PROFILE_DYNAMIC_PREFIX + _attributeName;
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
    return visitor.visitDynamicAttributes(this);
  }

  @Override
  public int hashCode() {
    return _attributeName.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Equality and hashCode use only the attribute name, case-sensitively, so two instances for
    // the same name are interchangeable in sets.
    return this == obj || obj instanceof DynamicSearchFieldModel && _attributeName.equals(((DynamicSearchFieldModel) obj)._attributeName);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("attributeName", _attributeName).toString();
  }
}
