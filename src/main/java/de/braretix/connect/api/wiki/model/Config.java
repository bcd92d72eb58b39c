/*
 * Response body for the wiki startup request, carrying the current user, the activated entity
 * types in order, and the polling interval in seconds. All three are fixed at construction and
 * exposed through getters.
 */
package de.braretix.connect.api.wiki.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Config
{
  private final Person _currentUser;
  private final ImmutableSet<EntityType> _entityTypes;
  /**
   * Stored exactly as given, without validation, so a zero or negative interval reaches the client
   * unchanged.
   */
  private final int _pollingIntervalInSeconds;

  public Config(final Person currentUser, final ImmutableSet<EntityType> entityTypes,
                final int pollingIntervalInSeconds)
  {
    _currentUser = currentUser;
    _entityTypes = entityTypes;
    _pollingIntervalInSeconds = pollingIntervalInSeconds;
  }

  @Nonnull
  public Person getCurrentUser()
  {
    return _currentUser;
  }

  @Nonnull
  public ImmutableSet<EntityType> getEntityTypes()
  {
    // Returned directly; because the set is immutable, callers cannot change the entity types it
    // holds.
    return _entityTypes;
  }

  public int getPollingIntervalInSeconds()
  {
    return _pollingIntervalInSeconds;
  }
}
