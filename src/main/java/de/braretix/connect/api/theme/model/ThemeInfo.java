/*
 * Lightweight reference to a theme: its identifier plus, optionally, the entity id of the current
 * layout, with no attribute list.
 */
package de.braretix.connect.api.theme.model;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThemeInfo
{
  private final ThemeId _id;
  private final EntityId _currentLayoutEntityId;

  public ThemeInfo(final ThemeId id, @Nullable final EntityId currentLayoutEntityId)
  {
    _id = id;
    _currentLayoutEntityId = currentLayoutEntityId;
  }

  @Nonnull
  public ThemeId getId()
  {
    return _id;
  }

  /**
   * Null when the object was constructed without a current layout entity, whereas the identifier
   * getter is declared non-null.
   */
  @CheckForNull
  public EntityId getCurrentLayoutEntityId()
  {
    return _currentLayoutEntityId;
  }
}
