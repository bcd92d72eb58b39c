package de.braretix.onx.wikieditor.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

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
 * GWT async counterpart of WikiEditorRemoteService. Every method of the sync interface needs a
 * matching method here, with the same parameters plus a final AsyncCallback whose type matches the
 * sync return type. Void stands for void methods.
 */
public interface WikiEditorRemoteServiceAsync {
  /**
   * The callback receives null when the editor has no backup.
   */
  void getWikiBackup(final WikiEditorId id, final AsyncCallback<DBWikiBackup> callback);

  /**
   * The callback receives null when there is no backup.
   */
  void getWikiBackupTeaser(final WikiEditorId id, final AsyncCallback<WikiBackupTeaser> callback);

  void getWikiVersion(final WikiVersionId id, final AsyncCallback<WikiVersion> callback);

  void getWikiVersionDiff(WikiVersionId oldId, WikiVersionId newId, final AsyncCallback<String> callback);

  void getWikiVersionBadges(final WikiEditorId wikiEditorId,
          final int offset,
          final int amount,
          final AsyncCallback<ListAndCount<WikiVersionBadge>> callback);

  void saveWikiBackup(final WikiEditorId id, final String text, final AsyncCallback<Void> callback);

  /**
   * Completes without error when there is no backup to delete.
   */
  void deleteWikiBackup(WikiEditorId id, AsyncCallback<Void> async);

  void deleteWikiVersion(final WikiVersionId id, final AsyncCallback<Void> callback);

  /**
   * Fails through the callback if the user lacks read permission on the current version.
   */
  void getCurrentWikiVersion(final WikiEditorId id, final AsyncCallback<WikiVersion> callback);

  /**
   * Inserts a version from the db with the id <code>id</code>
   */
  void restoreVersion(WikiVersionId id, AsyncCallback<Void> async);

  /**
   * Returns the single instance of a stored WikiEditor that has the given id, or null if there is no such WikiEditor.
   */
  void getWikiEditorById(WikiEditorId id, final AsyncCallback<WikiEditor> async);

  /**
   * The callback's SaveCKResult reports whether sanitizing changed the submitted HTML; the cleaned
   * text is saved either way.
   */
  void saveWikiVersion(WikiEditorId wikiEditorId,
          String text,
          boolean generateFeedMessage,
          AsyncCallback<SaveCKResult> callback);

  /**
   * Checks if the current user is allowed to edit the given wiki version.
   *
   * @param id The wiki editor ID
   * @param versionId The wiki version ID in the editor
   * @param callback Callback instance
   */
  void preEditCheck(@Nonnull WikiEditorId id,
          @Nonnull WikiVersionId versionId,
          @Nonnull AsyncCallback<WikiPreEditResult> callback);
}
