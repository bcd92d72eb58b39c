package de.braretix.onx.scim.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * One version of a tenant's SCIM field mapping: per SCIM attribute the profile attributes it fills,
 * with who created the version and when.
 */
public final class ScimFieldMapping {

    private final TenantId _tenantId;
    private final int _version;
    /**
     * Keys are SCIM attributes and values are the profile attributes they fill. Values form a set,
     * so duplicates collapse.
     */
    private final ImmutableSetMultimap<String, String> _mapping;
    private final Instant _createdAt;
    private final ItemId _createdBy;

    public ScimFieldMapping(@Nonnull final TenantId tenantId, final int version, @Nonnull final SetMultimap<String, String> mapping,
            @Nonnull final Instant createdAt, @Nonnull final ItemId createdBy) {
        _tenantId = tenantId;
        _version = version;
        // The mapping is copied into an immutable multimap, so later changes to the caller's
        // multimap do not reach this version.
        _mapping = ImmutableSetMultimap.copyOf(mapping);
        _createdAt = createdAt;
        _createdBy = createdBy;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    public int getVersion() {
        return _version;
    }

    /**
     * @return per SCIM attribute the names of the profile attributes it fills
     */
    @Nonnull
    @com.fasterxml.jackson.annotation.JsonIgnore
    public ImmutableSetMultimap<String, String> getMapping() {
        return _mapping;
    }

    /**
     * @return the mapping in JSON form, an object of arrays
     */
    @Nonnull
    @JsonProperty("mapping")
    public Map<String, Collection<String>> getMappingAsMap() {
        // This is serialized as, for example, {"emails": ["mail", "altMail"]}. A SCIM attribute
        // with no profile attributes cannot appear, since a multimap holds no empty keys.
        return _mapping.asMap();
    }

    @Nonnull
    public Instant getCreatedAt() {
        return _createdAt;
    }

    /**
     * @return the profile of the person who created the version
     */
    @Nonnull
    public ItemId getCreatedBy() {
        return _createdBy;
    }

    @Override
    public String toString() {
        // createdAt and createdBy are left out of the string form.
        return MoreObjects.toStringHelper(this).add("tenantId", _tenantId).add("version", _version).add("mapping", _mapping).toString();
    }
}
