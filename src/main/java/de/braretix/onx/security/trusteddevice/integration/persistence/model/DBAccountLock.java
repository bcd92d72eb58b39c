/*
 * Immutable row of the account_lock table: a person and the time their lock ends.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBAccountLock {

  private final PersonId _personId;
  private final LocalDateTime _lockedUntil;

  /**
   * Values are stored as given, without checks.
   */
  public DBAccountLock(PersonId personId, LocalDateTime lockedUntil) {
    _personId = personId;
    _lockedUntil = lockedUntil;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  @Nonnull
  public LocalDateTime getLockedUntil() {
    return _lockedUntil;
  }

  @Override
  public String toString() {
    return MoreObjects.
    toStringHelper(this).
    add("personId", _personId).
    add("lockedUntil", _lockedUntil).
    toString();
  }

  /**
   * Mixes the class name hash with the fields' array hash, matching equals, which accepts only the
   * exact same class.
   */
  @Override
  public final int hashCode() {
    return getClass().getName().hashCode() ^ Arrays.hashCode(new Object[] { _personId, _lockedUntil });
  }

  /**
   * Final and class-exact, so an instance of a subclass never equals a DBAccountLock, and symmetry
   * holds.
   */
  @Override
  public final boolean equals(Object obj) {
    return
      this == obj
      || obj != null
          && getClass().equals(obj.getClass())
          && Objects.equals(_personId, ((DBAccountLock) obj)._personId) 
          && Objects.equals(_lockedUntil, ((DBAccountLock) obj)._lockedUntil);
  }

}
