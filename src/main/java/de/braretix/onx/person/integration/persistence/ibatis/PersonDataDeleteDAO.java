package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Deletes person data that is stored apart from the person.
 */
public interface PersonDataDeleteDAO {

    /**
     * Deletes the stored profile components of the person.
     */
    void deleteProfileComponents(@Nonnull PersonId personId);
}
