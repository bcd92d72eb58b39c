package de.braretix.onx.wikieditor.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.WikiBackupTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import javax.annotation.Nonnull;

/**
 * Single Point of communication for wiki functionality.
 */
@RemoteServiceRelativePath(WikiEditorRemoteService.URL)
public interface WikiEditorRemoteService extends RemoteService {
  /**
   * Path that the GWT client uses to reach this service, relative to the module base.
   */
  String URL = "/wikieditor";

  /**
   * Inserts a new version of a wiki in the db for the defined wikiEditor.
   *
   * @param id the WikiEditorId
   * @param text the text
   * @param generateFeedMessage if this parameter is true, a feed message will be generated
   */
  SaveCKResult saveWikiVersion(WikiEditorId id, String text, boolean generateFeedMessage) throws ServiceException;

  /**
   * Mark a version deleted.
   *
   * @param id the id
   */
  void deleteWikiVersion(WikiVersionId id) throws ServiceException;

  /**
   * Inserts a new version as a backup for the defined wikiEditor.
   *
   * @param id the WikiEditorId
   * @param text the text
   */
  void saveWikiBackup(WikiEditorId id, String text) throws ServiceException;

  /**
   * Returns a DBWikiBackup for the given Editor id, or null if none exists.
   */
  DBWikiBackup getWikiBackup(WikiEditorId id) throws ServiceException;

  /**
   * Checks if the current user is allowed to edit the given wiki version.
   *
   * @param id The wiki editor ID
   * @param versionId The wiki version ID in the editor
   */
  @Nonnull
  WikiPreEditResult preEditCheck(@Nonnull WikiEditorId id, @Nonnull WikiVersionId versionId) throws ServiceException;

  /**
   * Deletes the DBWikiBackup for the given Editor id.
   */
  void deleteWikiBackup(WikiEditorId id) throws ServiceException;

  /**
   * Returns a WikiBackupTeaser for the given Editor id, or null if none exists.
   */
  WikiBackupTeaser getWikiBackupTeaser(WikiEditorId id) throws ServiceException;

  /**
   * Returns the version badges starting at <code>offset</code>
   * @param offset old wikiversion starting offset
   * @param amount how many to fetch
   */
  ListAndCount<WikiVersionBadge> getWikiVersionBadges(WikiEditorId wikiEditorId,
          int offset,
          int amount) throws ServiceException;

  /**
   * Returns a full one for one Id
   */
  WikiVersion getWikiVersion(WikiVersionId id) throws ServiceException;

  /**
   *  Returns the full one for an WikiEditorId
   *
   * @param id WikiEditorId
   */
  WikiVersion getCurrentWikiVersion(WikiEditorId id) throws ServiceException;

  /**
   * Diff between two WikiVersionIds
   */
  String getWikiVersionDiff(WikiVersionId oldId, WikiVersionId newId) throws ServiceException;

  /**
   * Inserts a version from the db with the id <code>id</code>
   *
   * @param id the WikiVersionId
   */
  void restoreVersion(WikiVersionId id);

  /**
   * Returns the single instance of a stored WikiEditor that has the given id, or null if there is no such WikiEditor.
   */
  WikiEditor getWikiEditorById(WikiEditorId id);
}
