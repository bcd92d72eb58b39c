/*
 * Contract for the stored link between a PersonId and the external id or username it was imported
 * under, together with the date of the last imported changes and the import method. Lookups work
 * in both directions, one at a time or in bulk, and can cover all mappings, filtered by age or by
 * import method.
 */
package de.braretix.onx.migration.integration.persistence;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.model.ImportMethod;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonImportMappingDAO {

    void insertIdMapping(PersonId personId, String externalId, Date lastImportedChanges, ImportMethod importMethod);

    @Deprecated
    default void insertIdMapping(PersonId personId, String externalId, Date lastImportedChanges) {
        insertIdMapping(personId, externalId, lastImportedChanges, ImportMethod.UNKNOWN);
    }

    void removeIdMapping(PersonId personId);

    void removeIdMapping(String externalId);

    @CheckForNull
    String getExternalId(PersonId personId)
            throws ServiceException;

    @CheckForNull
    PersonId getInternalId(String username);

    @Nonnull
    Map<String, PersonId> getInternalIds(Iterable<String> usernames);

    @CheckForNull
    Date getImportDate(PersonId personId);

    @Nonnull
    ImmutableMap<PersonId, String> getExternalIds(Set<PersonId> personIds);

    @Nonnull
    Map<String, PersonId> getAllMappings();

    Map<String, PersonId> getAllMappingsOlderThan(int days);

    @Nonnull
    Map<String, PersonId> getAllMappingsForImportMethod(ImportMethod importMethod);
}
