package de.braretix.onx.migration.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The memberships a single person import shall create.
 */
@ParametersAreNonnullByDefault
public class PersonMembershipData {

    private final ImmutableList<Long> _defaultEntityIds;
    private final ImmutableList<String> _replaceMembershipsForEntityTypes;

    /**
     * @param defaultEntityIds ids of the entities the person becomes a member of
     * @param replaceMembershipsForEntityTypes names of the entity types whose other memberships of
     *            the person are removed
     */
    public PersonMembershipData(final List<Long> defaultEntityIds, final List<String> replaceMembershipsForEntityTypes) {
        // ImmutableList.copyOf copies both lists, so later changes to the caller's lists do not
        // reach this object. A null element in either list throws NullPointerException here.
        _defaultEntityIds = ImmutableList.copyOf(defaultEntityIds);
        _replaceMembershipsForEntityTypes = ImmutableList.copyOf(replaceMembershipsForEntityTypes);
    }

    @Nonnull
    public ImmutableList<Long> getDefaultEntityIds() {
        // The list is immutable, so it is returned without a copy.
        return _defaultEntityIds;
    }

    @Nonnull
    public ImmutableList<String> getReplaceMembershipsForEntityTypes() {
        // Empty means no memberships of the person are removed.
        return _replaceMembershipsForEntityTypes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("defaultEntityIds", _defaultEntityIds)
                .add("replaceMembershipsForEntityTypes", _replaceMembershipsForEntityTypes).toString();
    }
}
