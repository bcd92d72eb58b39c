/*
 * Holds one versioned, tenant-scoped mapping from string keys to sets of string values, along with
 * when and by whom it was created. Every field is set once in the constructor and read back
 * through a getter, and nothing is checked or computed.
 */
package de.braretix.onx.scim.persistence.model;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Instant;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DbFieldMapping {
    private final int _version;
    private final TenantId _tenantId;
    /**
     * Kept by reference as passed in, so later changes to the caller's multimap show through
     * getMapping. A SetMultimap holds a repeated key-value pair only once.
     */
    private final SetMultimap<String, String> _mapping;
    private final Instant _createdAt;
    private final PersonId _createdBy;

    public DbFieldMapping(
        TenantId tenantId,
        int version,
        SetMultimap<String, String> mapping,
        Instant createdAt,
        PersonId createdBy
    ) {
        _version = version;
        _tenantId = tenantId;
        _mapping = mapping;
        _createdAt = createdAt;
        _createdBy = createdBy;
    }

    public int getVersion() {
        return _version;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Nonnull
    public SetMultimap<String, String> getMapping() {
        return _mapping;
    }

    @Nonnull
    public Instant getCreatedAt() {
        return _createdAt;
    }

    @Nonnull
    public PersonId getCreatedBy() {
        return _createdBy;
    }
}
