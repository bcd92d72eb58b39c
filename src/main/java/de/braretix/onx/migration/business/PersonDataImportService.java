package de.braretix.onx.migration.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.PersonMembershipData;
import de.braretix.onx.migration.business.model.PersonSubscriptionData;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Imports a single person handed over by a caller.
 */
@ParametersAreNonnullByDefault
public interface PersonDataImportService {

    /**
     * Imports (inserts or updates) the person with the external id.
     *
     * @param staticAttributes values of person fields by field name (e.g. "person.email")
     * @param dynamicAttributes values of profile attributes by attribute name
     * @param roles names of the static roles of the person
     * @throws ServiceException if the import fails or the caller may not import persons
     */
    @Nonnull
    ImportStatistics importPerson(String externalId, Map<String, String> staticAttributes,
            ListMultimap<String, String> dynamicAttributes, ImmutableSet<String> roles,
            @Nullable Boolean replaceExistingRoles, @Nullable Boolean termsAccepted,
            @Nullable Boolean sendMailToNewUser, @Nullable Boolean activateNewUser,
            @Nullable Boolean reimportDeletedUser, @Nullable PersonImportServiceImpl.PersonImportMode importMode,
            @Nullable Boolean blockUser, List<PersonSubscriptionData> personSubscriptionData,
            List<PersonMembershipData> personMembershipData, List<UserGroupId> addedUserGroupMemberships,
            List<UserGroupId> removedUserGroupMemberships, AuthorizationCheckContext authContext)
            throws ServiceException;
}
