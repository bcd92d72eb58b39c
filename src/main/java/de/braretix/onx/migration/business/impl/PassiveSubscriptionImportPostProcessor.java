/*
 * Subscription import post-processor fixed to passive subscriptions. All logic lives in
 * SubscriptionImportPostProcessor; only the subscription type passed differs from
 * RecommendedSubscriptionImportPostProcessor.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;

import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Imports passive subscriptions (type {@link SubscriptionType#PASSIVE}).
 *
 * @param <I> type of the imported persons
 */
@ParametersAreNonnullByDefault
public class PassiveSubscriptionImportPostProcessor<I extends PersonImportModel<?>> extends SubscriptionImportPostProcessor<I> {

    @Autowired
    public PassiveSubscriptionImportPostProcessor(final EntityService entityService, final LikeReadDataService likeReadService,
            final LikeWriteDataService likeWriteService, final MigrationSettings migrationSettings) {
        // Hands the injected services and settings to the base class along with the passive type
        // and a false flag; the recommended variant passes the same flag value.
        super(entityService, likeReadService, likeWriteService, migrationSettings, SubscriptionType.PASSIVE, false);
    }
}
