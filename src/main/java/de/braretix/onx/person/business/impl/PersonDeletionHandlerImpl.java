/*
 * Deletes all persons of tenants that are removed in a cascade delete. Only the TenantId entries
 * among the parent ids are used. For each tenant, its persons are read from the DAO and their
 * profile ids are cascaded through the cascade delete service. The persons themselves are then
 * deleted through the person service. The same deletion context is passed to both calls.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonDeletionHandler;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonDeletionHandlerImpl implements PersonDeletionHandler {

  /**
   * All three collaborators are set once through constructor injection and never reassigned.
   */
  private final PersonDAO _personDAO;

  private final PersonService _personService;
  private final CascadeDeleteService _cascadeDeleteService;

  @Autowired
  public PersonDeletionHandlerImpl(
      final PersonDAO personDAO,
      final PersonService personService,
      final CascadeDeleteService cascadeDeleteService) {

    _personDAO = personDAO;
    _personService = personService;
    _cascadeDeleteService = cascadeDeleteService;
  }

  @Override
  public void handleCascadeDelete(
      final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
    // Any other kind of ItemId is dropped here. If no tenant is among the parents, the set is
    // empty and nothing is deleted.
    Set<TenantId> deletedTenants =
        parentIds.stream()
            .filter(TenantId.class::isInstance)
            .map(TenantId.class::cast)
            .collect(Collectors.toSet());
    deleteAllPersonsOfDeletedTenants(deletedTenants, deletionContext);
  }

  private void deleteAllPersonsOfDeletedTenants(
      final Set<TenantId> deletedTenants, final DeletionContext deletionContext) {

    // Tenants are handled one after another. An exception thrown for one tenant leaves the ones
    // not yet visited untouched.
    deletedTenants.forEach(
        tenantId -> {
          ImmutableSet<PersonId> personIdsForTenant =
              _personDAO.getAllPersonsForTenant(tenantId);

          // Each person id is turned into its profile id with asProfileId, so the cascade runs
          // over profile ids rather than person ids.
          ImmutableSet<ProfileId> profileIdsForTenant =
              personIdsForTenant.stream()
                  .map(PersonId::asProfileId)
                  .collect(ImmutableSet.toImmutableSet());
          // The profile cascade runs before the person deletion on the next line, so the persons
          // still exist while the handlers for those profile ids run.
          _cascadeDeleteService.cascadeDelete(profileIdsForTenant, deletionContext);
          _personService.deleteDependentPersons(personIdsForTenant, deletionContext);
        });
  }
}
