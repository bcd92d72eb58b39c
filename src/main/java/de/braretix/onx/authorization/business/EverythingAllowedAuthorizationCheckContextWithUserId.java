/*
 * Grants everything like its parent classes, but also names a person and, optionally, a tenant,
 * and keeps the parent's locale.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link EverythingAllowedAuthorizationCheckContext} acting in the name of a person, e.g. the
 * author of imported content.
 */
public class EverythingAllowedAuthorizationCheckContextWithUserId extends EverythingAllowedAuthorizationCheckContextWithLocale
        implements AuthorizationCheckContextWithUserId {

    /**
     * Required; the constructor rejects null.
     */
    private final PersonId _userId;
    /**
     * May be null, which means the context has no tenant.
     */
    private final TenantId _tenantId;

    public EverythingAllowedAuthorizationCheckContextWithUserId(@Nonnull final PersonId userId, @Nullable final TenantId tenantId,
            @Nonnull final String locale) {
        super(locale);
        _userId = Objects.requireNonNull(userId);
        _tenantId = tenantId;
    }

    @Override
    public PersonId getUserId() {
        return _userId;
    }

    @Override
    public Optional<TenantId> getOptionalTenantId() {
        // A null tenant gives an empty java.util Optional, not the Guava Optional used by the
        // parent's checks.
        return Optional.ofNullable(_tenantId);
    }

    /**
     * Nothing is cached here.
     */
    @Override
    public void invalidate() {
        // no caches
    }
}
