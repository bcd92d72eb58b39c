package de.braretix.onx.analytics.business;

import com.google.common.collect.ImmutableMultiset;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

/**
 * Counts how often items are viewed.
 */
public interface AnalyticsService {

    /**
     * Adds the views: each entity is counted as often as it occurs in the multiset.
     */
    void increaseViewCounters(@Nonnull ImmutableMultiset<EntityId> entityIds);

    /**
     * @return how often the item was viewed, 0 if never
     */
    int getItemViews(@Nonnull ItemId itemId);
}
