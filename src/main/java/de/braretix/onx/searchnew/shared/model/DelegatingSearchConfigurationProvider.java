/*
 * Wrapper that forwards each of the seven configuration queries unchanged to the provider given at
 * construction and returns its answer. Subclasses change behaviour by overriding single methods
 * and can call super to reach the delegate's answer.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Passes every call to another provider; subclasses override single answers.
 */
public class DelegatingSearchConfigurationProvider implements SearchConfigurationProvider {

  /**
   * Not checked for null; a null delegate fails with NullPointerException on the first query
   * rather than at construction.
   */
  private final SearchConfigurationProvider _delegate;

  public DelegatingSearchConfigurationProvider(@Nonnull final SearchConfigurationProvider delegate) {
    _delegate = delegate;
  }

  @Override
  public ImmutableList<EntityType> getActiveOrderedEntityTypes() {
    return _delegate.getActiveOrderedEntityTypes();
  }

  @Override
  public EntityDurationTimeOption getDurationTimeOption(final EntityType entityType) {
    // The entity type is passed through as given, including null; how it is handled is up to the
    // delegate.
    return _delegate.getDurationTimeOption(entityType);
  }

  @Override
  public boolean isShowArchivedSearchFilter(final EntityType entityType) {
    return _delegate.isShowArchivedSearchFilter(entityType);
  }

  @Override
  public boolean isShowTagSearchFilterForEntities(final EntityType entityType) {
    return _delegate.isShowTagSearchFilterForEntities(entityType);
  }

  @Override
  public boolean isShowTagSearchFilterForDocuments() {
    return _delegate.isShowTagSearchFilterForDocuments();
  }

  @Override
  public boolean isShowPersonRoleFilter() {
    return _delegate.isShowPersonRoleFilter();
  }

  @Override
  public boolean useDefaultArchivedFilterForDocuments() {
    return _delegate.useDefaultArchivedFilterForDocuments();
  }
}
