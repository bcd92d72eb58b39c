/*
 * Immutable server event that carries the tenant and profile of a newly registered person;
 * handlers read both through the getters, and toString renders them by name for logs.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonRegisteredEvent implements ServerEvent
{

    private final TenantId _tenantId;
    private final ProfileId _profileId;

    /**
     * Arguments come profile first and tenant second, the reverse of the field order, so callers
     * must not swap them; neither argument is checked for null here.
     */
    public PersonRegisteredEvent(@Nonnull final ProfileId profileId, @Nonnull final TenantId tenantId)
    {
        _tenantId = tenantId;
        _profileId = profileId;
    }

    /**
     * @return the tenantId
     */
    @Nonnull
    public TenantId getTenantId()
    {
        return _tenantId;
    }

    /**
     * @return the profileId
     */
    @Nonnull
    public ProfileId getProfileId()
    {
        return _profileId;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("tenantId", _tenantId)
            .add("profileId", _profileId)
            .toString();
    }

}
