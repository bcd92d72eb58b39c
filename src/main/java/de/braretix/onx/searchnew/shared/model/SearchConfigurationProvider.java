package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * The configuration the search filters and facets depend on; the client reads it from the host properties,
 * the server from the configuration services.
 */
public interface SearchConfigurationProvider {

  /**
   * The activated entity types in their configured order.
   */
  @Nonnull
  ImmutableList<EntityType> getActiveOrderedEntityTypes();

  /**
   * SearchParameters treats anything but OFF as an entity type with a duration. That enables the
   * time sort orders and the future date default.
   */
  @Nonnull
  EntityDurationTimeOption getDurationTimeOption(@Nonnull EntityType entityType);

  /**
   * When true, SearchParameters adds the not archived filter to the defaults of this entity type.
   */
  boolean isShowArchivedSearchFilter(@Nonnull EntityType entityType);

  boolean isShowTagSearchFilterForEntities(@Nonnull EntityType entityType);

  boolean isShowTagSearchFilterForDocuments();

  boolean isShowPersonRoleFilter();

  /**
   * True if documents are restricted to the not archived ones unless the user selects otherwise.
   */
  boolean useDefaultArchivedFilterForDocuments();
}
