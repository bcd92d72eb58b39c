/*
 * Profile teaser whose item type and app are fixed to `PROFILE` and the people app. Deleted is
 * stored as a primitive, while blocked, activated and visible are nullable.
 */
package de.braretix.connect.api.person.model;

import de.braretix.connect.api.common.model.BasicTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Teaser of a person: a profile teaser of the people app with the account state flags. Blocked,
 * activated and visible are null where the source does not know them (e.g. chat participants).
 */
@ParametersAreNonnullByDefault
public class PersonTeaser extends BasicTeaser<ProfileId> {

  private static final long serialVersionUID = 1L;

  private final boolean _deleted;
  /**
   * Boxed types let these three flags hold null for an unknown state.
   */
  private final Boolean _blocked;
  private final Boolean _activated;
  private final Boolean _visible;

  public PersonTeaser(final ProfileId id,
                      @Nullable final String name,
                      @Nullable final String imageUrl,
                      @Nullable final String imageUrlPattern,
                      final boolean deleted,
                      @Nullable final Boolean blocked,
                      @Nullable final Boolean activated,
                      @Nullable final Boolean visible) {
    // Item type and app id come from constants, so every `PersonTeaser` carries the same two
    // values whatever the input.
    super(id, ItemType.PROFILE.name(), name, imageUrl, imageUrlPattern, CoreApp.PEOPLE.getAppId());
    _deleted = deleted;
    _blocked = blocked;
    _activated = activated;
    _visible = visible;
  }

  public boolean isDeleted() {
    return _deleted;
  }

  /**
   * A `Boolean` getter that may return null; callers that unbox it without checking risk a
   * `NullPointerException`.
   */
  @CheckForNull
  public Boolean isBlocked() {
    return _blocked;
  }

  @CheckForNull
  public Boolean isActivated() {
    return _activated;
  }

  @CheckForNull
  public Boolean isVisible() {
    return _visible;
  }
}
