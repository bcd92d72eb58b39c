/*
 * Describes a facet that counts the entities of one entity type per status. The facet name is
 * built from the entity type's name. The facet applies only when the selected filter type equals
 * that entity type's filter type, and never when no filter type is selected. Equality and hash
 * code depend only on the entity type, so two facets for the same type are interchangeable in sets
 * and maps.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Counts per entity status of the entities of one entity type.
 */
public class EntityStatusSearchFacet implements SearchFacet {

  private static final long serialVersionUID = 1L;

  /**
   * Null only for instances made by the GWT constructor; getFacetName, hashCode and equals all
   * dereference it.
   */
  private EntityType _entityType;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  EntityStatusSearchFacet() {
    super();
  }

  public EntityStatusSearchFacet(@Nonnull final EntityType entityType) {
    _entityType = entityType;
  }

  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  @Override
  public String getFacetName() {
    // For an entity type whose name() is X this gives "entity_facet_status_X", so each entity type
    // gets its own facet name.
    return "entity_facet_status_" + _entityType.name();
  }

  @Override
  public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    // getByEntityType creates a new filter type on each call, so the predicate matches through
    // that filter type's equals rather than by identity.
    return Predicates.<FilterType>equalTo(FilterTypes.getByEntityType(_entityType));
  }

  @Override
  public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    return false;
  }

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public int hashCode() {
    return _entityType.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // The && binds tighter than ||, so the field comparison only runs once obj is known to be an
    // EntityStatusSearchFacet.
    return this == obj || obj instanceof EntityStatusSearchFacet && _entityType.equals(((EntityStatusSearchFacet) obj)._entityType);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("entityType", _entityType).toString();
  }
}
