package de.braretix.onx.integration.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The ids the persons have in external systems (at most one per person and system).
 */
public interface PersonExternalIdService {

    /**
     * @return the id of the person in the system, null when none is stored
     */
    @CheckForNull
    ExternalPersonId getExternalPersonId(@Nonnull PersonId personId, @Nonnull ExternalSystemId systemId);

    /**
     * @param overwrite whether a stored id of the person in this system is replaced; if false a
     *            stored id is kept
     */
    void setExternalPersonId(@Nonnull PersonId personId, @Nonnull ExternalPersonId externalPersonId,
            @Nonnull ExternalSystemId systemId, boolean overwrite);

    void removeExternalPersonId(@Nonnull PersonId personId, @Nonnull ExternalSystemId systemId);
}
