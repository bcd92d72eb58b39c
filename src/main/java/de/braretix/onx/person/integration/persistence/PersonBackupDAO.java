package de.braretix.onx.person.integration.persistence;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The DAO for creating backups for deleted persons
 */
public interface PersonBackupDAO {

  /**
   * Backups a person, so he can get deleted
   *
   * @param person
   *          the person
   * @param deleteActionId
   *          delete action id
   */
  void createBackup(@Nonnull PersonId person, @Nonnull DeleteActionId deleteActionId);

  /**
   * List all images that are connected to persons
   *
   * @return list of images, that are in use
   */
  List<String> getProfileImages();

  /**
   * List the images of the archived (deleted) persons
   *
   * @return list of images of the backups
   */
  List<String> getArchivedProfileImages();
}
