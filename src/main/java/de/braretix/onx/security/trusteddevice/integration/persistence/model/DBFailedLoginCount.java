/*
 * Immutable record of a person's failed login tally: how many failures were counted and the time
 * counting started from.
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
public class DBFailedLoginCount {
  private final PersonId _personId;
  private final LocalDateTime _countedSince;
  /**
   * Number of failures counted since _countedSince.
   */
  private final int _failCount;

  public DBFailedLoginCount(final PersonId personId, final LocalDateTime countedSince, final int failCount) {
    _personId = personId;
    _countedSince = countedSince;
    _failCount = failCount;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  @Nonnull
  public LocalDateTime getCountedSince() {
    return _countedSince;
  }

  public int getFailCount() {
    return _failCount;
  }

  @Override
  public String toString() {
    return MoreObjects.
    toStringHelper(this).
    add("personId", _personId).
    add("countedSince", _countedSince).
    add("failCount", _failCount).
    toString();
  }

  @Override
  public final int hashCode() {
    // The int fail count is boxed into the array, so Arrays.hashCode combines it with the person
    // and start time, and the result is then XORed with the class name hash to match equals.
    return getClass().getName().hashCode() ^ Arrays.hashCode(new Object[] { _personId, _countedSince, _failCount });
  }

  /**
   * Final and limited to the exact class; the fail count is compared after boxing, which for
   * Integer equals means plain numeric equality.
   */
  @Override
  public final boolean equals(Object obj) {
    return
      this == obj
      || obj != null
          && getClass().equals(obj.getClass())
          && Objects.equals(_personId, ((DBFailedLoginCount) obj)._personId) 
          && Objects.equals(_countedSince, ((DBFailedLoginCount) obj)._countedSince) 
          && Objects.equals(_failCount, ((DBFailedLoginCount) obj)._failCount);
  }

}
