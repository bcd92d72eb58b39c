/*
 * Event for a deleted person, carrying the person id through the parent event and a tenant that
 * may be absent.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.lang.Nullable;

@ParametersAreNonnullByDefault
public class PersonDeletedEvent extends PersonDeactivatedOrDeletedEvent {
  private final TenantId _tenantId;

  public PersonDeletedEvent(PersonId personId, @Nullable TenantId tenantId) {
    super(personId);
    _tenantId = tenantId;
  }

  /**
   * @return the tenantId
   */
  @CheckForNull
  public TenantId getTenantId() {
    // Null when the event was built without a tenant.
    return _tenantId;
  }
}
