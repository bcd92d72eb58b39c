/*
 * Assigns static person roles to the persons of one import chunk after they were imported. Roles
 * come from an optional data provider, given as role names per person id, plus default role names
 * from the migration settings, which go to every imported person with an id. The stored roles of
 * those persons are loaded in one call. Each person's target set is stripped of roles the config
 * file does not list. It is saved only when it differs from the stored set in the way the override
 * flag asks for, and the save call also receives that flag.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.business.PersonRoleService;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sets roles for persons and overwrites existing (optionally).
 */
public class StaticRoleImportPostProcessor<I extends PersonImportModel<?>> implements ImportPostProcessor<I> {
   /**
    * Sentinel provider that yields nothing. process compares _importDataProvider to it by
    * reference, so any provider set through setImportDataProvider counts as configured, even one
    * that returns nothing.
    */
   private final StaticRoleImportDataProvider<I> _noopDataProvider = (importedData) -> ImmutableList.of();
   private StaticRoleImportDataProvider<I> _importDataProvider = _noopDataProvider;
   /**
    * Defaults to true, which makes process run even with no provider and no default roles. In that
    * case each imported person with stored roles differs from the empty target and is saved with
    * an empty set.
    */
   private boolean _overrideExisting = true;
   private final PersonRoleService _personRoleService;
   private final ConfigFileService _configFileService;
   private final MigrationSettings _migrationSettings;

   @ParametersAreNonnullByDefault
   @Autowired
   public StaticRoleImportPostProcessor(final PersonRoleService personRoleService, final ConfigFileService configFileService,
         final MigrationSettings migrationSettings) {
      _personRoleService = personRoleService;
      _configFileService = configFileService;
      _migrationSettings = migrationSettings;
   }

   public void setOverrideExisting(final boolean overrideExisting) {
      _overrideExisting = overrideExisting;
   }

   public void setImportDataProvider(@Nonnull final StaticRoleImportDataProvider<I> importDataProvider) {
      _importDataProvider = importDataProvider;
   }

   @Override
   public void process(final List<? extends I> importedPersons, final ImportUpdateEventCollector importUpdateEventCollector) {
      // With override off and neither a provider nor default roles, nothing can be added, so the
      // chunk is skipped.
      if (!_overrideExisting && _importDataProvider == _noopDataProvider && getConfiguredDefaultRoles().isEmpty()) {
         return;
      }

      try {
         final SetMultimap<PersonId, PersonRole> importedRoles = HashMultimap.create();
         final Iterable<StaticRoleImportModel> roleImportModels = _importDataProvider.getAdditionalImportDataFor(importedPersons);
         for (final StaticRoleImportModel roleImportModel : roleImportModels) {
            // The multimap keeps each person's roles as a set, so a role named twice is stored
            // once.
            roleImportModel.getRoleAssignments().forEach((person, rolename) -> importedRoles.put(person, PersonRole.valueOf(rolename)));
         }

         // Persons with a null id are dropped, so they get no default roles and no comparison.
         final ImmutableSet<PersonId> importedPersonIds =
               importedPersons.stream().map(PersonImportModel.TO_PERSON_ID).filter(Objects::nonNull)
                     .collect(ImmutableSet.toImmutableSet());
         final ImmutableSet<PersonRole> importDefaultStaticRoles = getConfiguredDefaultRoles();
         if (!importDefaultStaticRoles.isEmpty()) {
            importedPersonIds.forEach(personId -> importedRoles.putAll(personId, importDefaultStaticRoles));
         }

         final ImmutableSetMultimap<PersonId, PersonRole> existingRoles = _personRoleService.getPersonRoles(importedPersonIds);

         for (final PersonId importedPersonId : importedPersonIds) {
            importRoles(importedPersonId, existingRoles.get(importedPersonId), importedRoles.get(importedPersonId),
                  importUpdateEventCollector);
         }

      } catch (final ImportException e) {
         // An ImportException from the try block ends role work for the rest of this chunk. It is
         // logged, not rethrown.
         PersonImportService.IMPORT_LOG.error(
               "Error occured while importing static roles. Role import aborted for this chunk.", e);
      }
   }

   private ImmutableSet<PersonRole> getConfiguredDefaultRoles() {
      return _migrationSettings.getImportDefaultStaticRoles().stream().map(PersonRole::valueOf).collect(ImmutableSet.toImmutableSet());
   }

   private void importRoles(@Nonnull final PersonId personId, @Nonnull final Set<PersonRole> personRoles,
         @Nonnull final Set<PersonRole> importedRoles, @Nonnull final ServerEventCollector serverEventCollector) {
      final Set<PersonRole> validImportedRoles = extractValidRoles(importedRoles, personId);

      // With override on, any difference triggers a save: stored {A, B} against target {A} is
      // saved. With it off, only roles missing from the stored set count, so that case is skipped.
      // Target {A, C} against stored {A} is saved in either mode.
      final boolean updateRequired =
            _overrideExisting ? !validImportedRoles.equals(personRoles) : !Sets.difference(validImportedRoles, personRoles)
                  .isEmpty();

      if (updateRequired) {
         try {
            _personRoleService.savePersonRoles(personId, validImportedRoles, _overrideExisting, serverEventCollector);
            PersonImportService.IMPORT_LOG.info("Sucessfully saved roles {} for person id {}", importedRoles, personId);
         } catch (final DAOException e) {
            // A failed save is logged and only this person is skipped; process continues with the
            // next person.
            PersonImportService.IMPORT_LOG.error("Could not save roles " + importedRoles + " for person id " + personId, e);
         }
      } else {
         PersonImportService.IMPORT_LOG.info("No Orbitly roles found. Skipping role import for person {}", personId);
      }
   }

   @Nonnull
   private Set<PersonRole> extractValidRoles(@Nonnull final Set<PersonRole> importedRoles, @Nonnull final PersonId personId) {
      // Roles the config file does not list are removed: target {A, X} with listed {A, B} gives
      // {A} and logs X.
      final Sets.SetView<PersonRole> invalidRoles =
            Sets.difference(importedRoles, _configFileService.getConfigFile().getAllPersonRoles());
      if (invalidRoles.isEmpty()) {
         // When all roles are valid the given set itself is returned; otherwise a pruned copy is
         // returned, leaving the input unchanged.
         return importedRoles;
      }
      PersonImportService.IMPORT_LOG.error("Skip saving invalid roles for person id {}: {}", personId, invalidRoles);
      final Set<PersonRole> validRoles = Sets.newHashSet(importedRoles);
      validRoles.removeAll(invalidRoles);
      return validRoles;
   }

   /**
    * Data provider for static role to person relation models.
    *
    * @param <J>
    *           PersonImportModel type
    */
   public interface StaticRoleImportDataProvider<J extends PersonImportModel<?>>
         extends ImportProcessor.ImportDataProvider<J, StaticRoleImportModel> {
   }

   /**
    * Additional import data for static roles.
    */
   public static class StaticRoleImportModel {
      private final ImmutableSetMultimap<PersonId, String> _roleAssignments;

      public StaticRoleImportModel(@Nonnull final ImmutableSet<PersonId> personIds, @Nonnull final ImmutableSet<String> roleNames) {
         // Assigns every role name to every person id: 2 ids and 3 names give 6 entries, and an
         // empty set on either side gives an empty model.
         final ImmutableSetMultimap.Builder<PersonId, String> builder = ImmutableSetMultimap.builder();
         for (final PersonId personId : personIds) {
            builder.putAll(personId, roleNames);
         }
         _roleAssignments = builder.build();
      }

      @Nonnull
      public ImmutableSetMultimap<PersonId, String> getRoleAssignments() {
         return _roleAssignments;
      }
   }
}
