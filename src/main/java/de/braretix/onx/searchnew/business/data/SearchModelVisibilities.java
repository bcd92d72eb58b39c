/*
 * Mutable holder for the visibility data of one indexed item: a tenant id, static role names,
 * person ids, and the names of item-dependant roles that were used. All three sets start empty and
 * the tenant starts as null, so a freshly built instance carries no visibility at all.
 * VisibilitiesLoader fills an instance per item and then copies each value into its own search
 * field.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class SearchModelVisibilities {

    @CheckForNull
    private TenantId _tenantId;

    @Nonnull
    private ImmutableSet<String> _visibleForRoles = ImmutableSet.of();
    @Nonnull
    private ImmutableSet<Long> _visibleForPersons = ImmutableSet.of();
    @Nonnull
    private ImmutableSet<String> _visibilityIncludedItemDependantRoles = ImmutableSet.of();

    @CheckForNull
    public TenantId getTenantId() {
        return _tenantId;
    }

    public void setTenantId(@Nullable TenantId tenantId) {
        _tenantId = tenantId;
    }

    @Nonnull
    ImmutableSet<String> getVisibleForRoles() {
        return _visibleForRoles;
    }

    /**
     * Each setter replaces the whole set; nothing is merged with earlier values.
     */
    void setVisibleForRoles(@Nonnull ImmutableSet<String> visibleForRoles) {
        _visibleForRoles = visibleForRoles;
    }

    @Nonnull
    ImmutableSet<Long> getVisibleForPersons() {
        return _visibleForPersons;
    }

    void setVisibleForPersons(@Nonnull ImmutableSet<Long> visibleForPersons) {
        _visibleForPersons = visibleForPersons;
    }

    /**
     * Names of the non static (item dependant) roles that were taken into account for the visibility.
     */
    @Nonnull
    ImmutableSet<String> getVisibilityIncludedItemDependantRoles() {
        return _visibilityIncludedItemDependantRoles;
    }

    public void setVisibilityIncludedItemDependantRoles(
            @Nonnull ImmutableSet<String> visibilityIncludedItemDependantRoles) {
        _visibilityIncludedItemDependantRoles = visibilityIncludedItemDependantRoles;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("visibleForRoles", _visibleForRoles)
                .add("visibleForPersons", _visibleForPersons)
                .add("visibilityIncludedItemDependantRoles", _visibilityIncludedItemDependantRoles)
                .toString();
    }

}
