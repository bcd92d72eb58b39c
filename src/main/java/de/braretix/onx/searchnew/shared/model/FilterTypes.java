package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Lookups and conversions between filter types, their names and entity types.
 */
public final class FilterTypes {

  /**
   * Entity type to its filter type; null stays null.
   */
  public static final Function<EntityType, FilterType> GET_BY_TYPE = new Function<EntityType, FilterType>() {
    @Override
    @CheckForNull
    public FilterType apply(@CheckForNull final EntityType input) {
      // Each call builds a new filter type through getByEntityType.
      return input != null ? getByEntityType(input) : null;
    }
  };

  /**
   * Filter type to its entity type; null for null and for the static filter types.
   */
  public static final Function<FilterType, EntityType> TO_ENTITY_TYPE = new Function<FilterType, EntityType>() {
    @Override
    @CheckForNull
    public EntityType apply(@CheckForNull final FilterType input) {
      return input instanceof EntityFilterType ? ((EntityFilterType) input).getType() : null;
    }
  };

  /**
   * Name to filter type as {@link #valueOf(String)}; unknown names give null.
   */
  public static final Function<String, FilterType> VALUE_OF_FUNCTION = new Function<String, FilterType>() {
    @Override
    @CheckForNull
    public FilterType apply(@CheckForNull final String input) {
      return valueOf(input);
    }
  };

  private FilterTypes() {
    // utility class
  }

  @Nonnull
  public static FilterType getByEntityType(@Nonnull final EntityType entityType) {
    // Creates a new instance on every call, so two results for the same entity type are never
    // identical by ==.
    return new EntityFilterType(entityType);
  }

  /**
   * Filter type for a filter type name ({@link FilterType#getName()}); for a name that is no filter name, the
   * filter type whose type has that name. Null or unknown names give null.
   */
  @CheckForNull
  public static FilterType valueOf(@Nullable final String name) {
    // Empty names are treated like null and give null.
    if (name == null || name.isEmpty()) {
      return null;
    }
    // Filter names are matched before type names, so a static filter type's name always resolves
    // to that filter type.
    for (final StaticFilterType staticFilterType : StaticFilterType.values()) {
      if (staticFilterType.getName().equals(name)) {
        return staticFilterType;
      }
    }
    return getByTypeName(name);
  }

  /**
   * Filter type whose type has the given name, i.e. the filter type of a Solr document with that "type"
   * value; entity type names give the entity's filter type. Null or unknown names give null.
   */
  @CheckForNull
  public static FilterType getByTypeName(@Nullable final String typeName) {
    if (typeName == null || typeName.isEmpty()) {
      return null;
    }
    // Order matters: static type names first, then entity type names, then static filter names;
    // the first match wins.
    for (final StaticFilterType staticFilterType : StaticFilterType.values()) {
      if (staticFilterType.getType().name().equals(typeName)) {
        return staticFilterType;
      }
    }
    final EntityType entityType = EntityType.getEntityTypeByName(typeName);
    if (entityType != null) {
      return getByEntityType(entityType);
    }
    // Reached only when the name is neither a static type name nor an entity type name.
    for (final StaticFilterType staticFilterType : StaticFilterType.values()) {
      if (staticFilterType.getName().equals(typeName)) {
        return staticFilterType;
      }
    }
    return null;
  }
}
