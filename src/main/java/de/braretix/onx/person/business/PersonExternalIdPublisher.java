package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.PersonId;

/**
 * Publishes the external ids of persons (e.g. from an import) for other services.
 */
public interface PersonExternalIdPublisher {

    void publishMapping(PersonId personId, String externalId);

    /**
     * Takes only the person, so each person has at most one mapping to delete.
     */
    void deleteMapping(PersonId personId);

    void publishAllMappings();

    boolean ready();
}
