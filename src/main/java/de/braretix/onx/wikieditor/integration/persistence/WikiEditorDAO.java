package de.braretix.onx.wikieditor.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Stores the wiki editors, their versions and their backups.
 */
@ParametersAreNonnullByDefault
public interface WikiEditorDAO {

    /**
     * Returns the id the store gives the new wiki editor.
     */
    @Nonnull
    WikiEditorId insertWikiEditor(DBWikiEditor wikiEditor);

    /**
     * Keyed by wiki editor id, so each id maps to at most one editor.
     */
    @Nonnull
    ImmutableMap<WikiEditorId, DBWikiEditor> getWikiEditorsByIds(Set<WikiEditorId> ids);

    /**
     * @return the wiki editors of the given parents, by their parents
     */
    @Nonnull
    ImmutableMap<GlobalId, DBWikiEditor> getWikiEditorsByParentIds(Set<? extends GlobalId> parentIds);

    void deleteWikiEditors(Set<WikiEditorId> ids);

    @Nonnull
    WikiVersionId insertVersion(DBWikiVersion version);

    @Nonnull
    ImmutableMap<WikiVersionId, DBWikiVersion> getVersionsByIds(Set<WikiVersionId> ids);

    /**
     * @return the newest versions of the given wiki editors, by their wiki editors
     */
    @Nonnull
    ImmutableMap<WikiEditorId, DBWikiVersion> getCurrentVersions(Set<WikiEditorId> ids);

    /**
     * @return the versions of the wiki editor, newest first
     */
    @Nonnull
    ImmutableList<DBWikiVersion> getVersionsByWikiEditorId(WikiEditorId id);

    /**
     * @return the highest number of the versions of the wiki editor, 0 if it has none
     */
    int getMaxVersionNumber(WikiEditorId id);

    /**
     * Deletes versions by their own ids. To remove every version of an editor, use
     * deleteVersionsByWikiEditorIds.
     */
    void deleteVersions(Set<WikiVersionId> ids);

    void deleteVersionsByWikiEditorIds(Set<WikiEditorId> ids);

    /**
     * May return null when no backup is stored under the id, so callers must check before use.
     */
    @CheckForNull
    DBWikiBackup getBackup(WikiBackupId id);

    /**
     * Stores the backup, replacing the one stored for its wiki editor.
     */
    void saveBackup(DBWikiBackup backup);

    void deleteBackups(Set<WikiBackupId> ids);
}
