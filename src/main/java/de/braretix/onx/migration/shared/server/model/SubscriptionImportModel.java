/*
 * Holds subscriptions as the full cross product of a set of entities and a set of persons. The
 * constructor builds them once into an immutable entity-to-persons multimap, which the getters
 * expose and which alone decides equality.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Imported subscriptions: every given person subscribes every given entity.
 */
@ParametersAreNonnullByDefault
public class SubscriptionImportModel {

    private final ImmutableSetMultimap<EntityId, PersonId> _subscriptions;

    /**
     * Every entity is paired with every person: 2 entities and 3 persons give 6 pairs, with the
     * same 3 persons under each entity key. No entities give an empty model.
     */
    public SubscriptionImportModel(final Set<EntityId> entityIds, final Set<PersonId> personIds) {
        final ImmutableSetMultimap.Builder<EntityId, PersonId> builder = ImmutableSetMultimap.builder();
        for (final EntityId entityId : entityIds) {
            builder.putAll(entityId, personIds);
        }
        _subscriptions = builder.build();
    }

    /**
     * Entity to subscribing persons.
     */
    @Nonnull
    public ImmutableSetMultimap<EntityId, PersonId> getSubscriptions() {
        return _subscriptions;
    }

    @Nonnull
    public ImmutableSet<EntityId> getEntityIds() {
        // The keys are exactly the entities that have at least one subscribing person.
        return _subscriptions.keySet();
    }

    @Override
    public boolean equals(final Object obj) {
        // Two models are equal when they hold the same pairs, whatever sets they were built from.
        return obj instanceof SubscriptionImportModel && _subscriptions.equals(((SubscriptionImportModel) obj)._subscriptions);
    }

    @Override
    public int hashCode() {
        return _subscriptions.hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("subscriptions", _subscriptions).toString();
    }
}
