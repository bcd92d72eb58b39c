/*
 * Copies a person's data into a backup keyed by the delete action through the DAO, and lists the
 * profile images of archived data that no current profile uses.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonBackupService;
import de.braretix.onx.person.integration.persistence.PersonBackupDAO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Archives the data of deleted persons in the backup table (person_backup), keyed by the delete action.
 */
@Service
@ParametersAreNonnullByDefault
public class PersonBackupServiceImpl implements PersonBackupService {

  private final PersonBackupDAO _personBackupDAO;

  @Autowired
  public PersonBackupServiceImpl(final PersonBackupDAO personBackupDAO) {
    _personBackupDAO = personBackupDAO;
  }

  @Override
  public void archivePerson(@Nonnull final PersonId personId, @Nonnull final DeleteActionId deleteActionId) {
    // The backup is written by the DAO alone; this method adds no checks.
    _personBackupDAO.createBackup(personId, deleteActionId);
  }

  /**
   * The profile images of archived persons that no person uses any longer.
   */
  @Override
  public List<String> profileImages() {
    // A hash set makes each membership test constant time. For example, archived [a, b, b] with b
    // in use gives [a], keeping the archived order and any repeated unused names.
    final Set<String> inUse = new HashSet<>(_personBackupDAO.getProfileImages());
    return _personBackupDAO.getArchivedProfileImages().stream()
        .filter(image -> !inUse.contains(image))
        .collect(Collectors.toList());
  }
}
