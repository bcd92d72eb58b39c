package de.braretix.onx.migration.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The subscriptions a single person import shall create.
 */
@ParametersAreNonnullByDefault
public class PersonSubscriptionData {

    private final SubscriptionType _subscriptionType;
    private final ImmutableList<Long> _defaultEntityIds;
    private final ImmutableList<String> _filterByEntityTypes;
    /**
     * Boxed so that null can stand for the default, as the constructor documents. Callers must not
     * unbox it without a null check.
     */
    private final Boolean _exclusive;

    /**
     * @param subscriptionType type of the subscriptions, null for passive subscriptions
     * @param defaultEntityIds ids of the entities the person subscribes
     * @param filterByEntityTypes names of the entity types subscriptions are created for, empty for all
     * @param exclusive whether other subscriptions of this type are removed, null for the default
     */
    public PersonSubscriptionData(@Nullable final SubscriptionType subscriptionType, final List<Long> defaultEntityIds,
            final List<String> filterByEntityTypes, @Nullable final Boolean exclusive) {
        _subscriptionType = subscriptionType;
        // Both lists are copied, so later changes by the caller are not seen. A null element
        // throws NullPointerException.
        _defaultEntityIds = ImmutableList.copyOf(defaultEntityIds);
        _filterByEntityTypes = ImmutableList.copyOf(filterByEntityTypes);
        _exclusive = exclusive;
    }

    /**
     * Null means passive subscriptions, not a missing value.
     */
    @CheckForNull
    public SubscriptionType getSubscriptionType() {
        return _subscriptionType;
    }

    @Nonnull
    public ImmutableList<Long> getDefaultEntityIds() {
        return _defaultEntityIds;
    }

    @Nonnull
    public ImmutableList<String> getFilterByEntityTypes() {
        // An empty list means subscriptions are created for all entity types, not for none.
        return _filterByEntityTypes;
    }

    @CheckForNull
    public Boolean getExclusive() {
        // Null means the default applies, which is distinct from false.
        return _exclusive;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("subscriptionType", _subscriptionType)
                .add("defaultEntityIds", _defaultEntityIds).add("filterByEntityTypes", _filterByEntityTypes)
                .add("exclusive", _exclusive).toString();
    }
}
