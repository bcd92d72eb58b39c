package de.braretix.onx.migration.integration.persistence;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads persons and their memberships and subscriptions from an external import database.
 */
@ParametersAreNonnullByDefault
public interface PersonImportDAO {

    /**
     * All persons to import, one column-name-to-value map a row.
     */
    @Nonnull
    List<Map<String, Object>> getImportModels();

    /**
     * The entities the person with the external id is a member of.
     */
    @Nonnull
    List<EntityId> getMembershipsByExternalId(String externalId);

    /**
     * The entities the person with the external id subscribes.
     */
    @Nonnull
    List<EntityId> getSubscriptionsByExternalId(String externalId);
}
