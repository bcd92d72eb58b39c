/*
 * Builds and signs the JWT that logs a person in. createLoginJWT fills the claims from the person
 * and the optional tenant and serializes them to JSON as the payload of a JSON Web Signature. It
 * signs that payload with HMAC-SHA256 under the key SecretService returns for JWT_SIGNING_SECRET.
 * The injected SecretService is the only state.
 */
package de.braretix.onx.security.jwt.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.security.jwt.JwtConfigurationException;
import de.braretix.onx.security.jwt.JwtService;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Creates login JWTs signed with HMAC-SHA256 by the platform's JWT secret. Subject and claim
 * "profileId" hold the profile id, claim "tenantId" the tenant.
 */
@Service
@ParametersAreNonnullByDefault
public class JwtServiceImpl implements JwtService {

    private final SecretService _secretService;

    @Autowired
    public JwtServiceImpl(final SecretService secretService) {
        _secretService = secretService;
    }

    @Override
    public String createLoginJWT(final PersonId personId, @Nullable final TenantId tenantId, final int lifetimeMinutes) {
        final String profileId = personId.asProfileId().asString();
        final JwtClaims claims = new JwtClaims();
        claims.setSubject(profileId);
        claims.setClaim("profileId", profileId);
        // Without a tenant the claim is left out entirely, not set to null.
        if (tenantId != null) {
            claims.setClaim("tenantId", tenantId.asString());
        }
        claims.setIssuedAtToNow();
        // The expiry counts from now: with 30 minutes, a token issued at second t expires at t +
        // 1800.
        claims.setExpirationTimeMinutesInTheFuture(lifetimeMinutes);
        // A generated token id, so two tokens made for the same person in the same second still
        // differ.
        claims.setGeneratedJwtId();

        final JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.HMAC_SHA256);
        jws.setKey(_secretService.getSecretKey(SecretKeyName.JWT_SIGNING_SECRET));
        try {
            // Signing happens here, and any JoseException it raises is wrapped below with the
            // person in the message.
            return jws.getCompactSerialization();
        } catch (final JoseException e) {
            throw new JwtConfigurationException("Could not sign the login JWT of " + personId, e);
        }
    }
}
