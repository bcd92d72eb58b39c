/*
 * Filter type wrapping a single entity type: its name is the entity type's constant name, and
 * visitors receive the raw entity type through visitEntity rather than this wrapper.
 * FROM_ENTITY_TYPE builds a new wrapper on each call, and since equality and hash depend only on
 * the wrapped type, two wrappers of the same type are interchangeable.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The filter type of one entity type; equal when the entity types are equal.
 */
public class EntityFilterType implements FilterType {

  private static final long serialVersionUID = 1L;

  /**
   * Entity type to its filter type; null stays null.
   */
  public static final Function<EntityType, FilterType> FROM_ENTITY_TYPE = new Function<EntityType, FilterType>() {
    @Override
    @CheckForNull
    public FilterType apply(@CheckForNull final EntityType input) {
      return input != null ? new EntityFilterType(input) : null;
    }
  };

  private EntityType _type;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  EntityFilterType() {
    super();
  }

  public EntityFilterType(@Nonnull final EntityType type) {
    _type = type;
  }

  @Override
  public String getName() {
    return _type.name();
  }

  @Override
  public EntityType getType() {
    return _type;
  }

  @Override
  public <T> T accept(final FilterTypeVisitor<T> visitor) {
    return visitor.visitEntity(_type);
  }

  @Override
  public int hashCode() {
    // Tolerates null because the serialization constructor leaves the type null until it is
    // filled; such an instance hashes to 0 and equals only another instance with a null type.
    return _type == null ? 0 : _type.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EntityFilterType)) {
      return false;
    }
    final EntityType other = ((EntityFilterType) obj)._type;
    return _type == null ? other == null : _type.equals(other);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("type", _type).toString();
  }
}
