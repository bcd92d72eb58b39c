package de.braretix.onx.security.jwt;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the JWTs that log a person in.
 */
public interface JwtService {

    /**
     * @param tenantId the tenant the person is logged in to; null for none
     * @param lifetimeMinutes how long the token is valid
     * @return the signed token, its subject the profile id of the person
     * @throws JwtConfigurationException if the token cannot be signed
     */
    @Nonnull
    String createLoginJWT(@Nonnull PersonId personId, @Nullable TenantId tenantId, int lifetimeMinutes)
            throws JwtConfigurationException;
}
