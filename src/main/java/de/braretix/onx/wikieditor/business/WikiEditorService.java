package de.braretix.onx.wikieditor.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The wiki editors (the wiki modules of entities), their versions and backups.
 */
@ParametersAreNonnullByDefault
public interface WikiEditorService extends EntityModuleHandler {

    /**
     * Null if there is no wiki editor with this id.
     */
    @CheckForNull
    DBWikiEditor getDBWikiEditorById(WikiEditorId id);

    /**
     * @return the wiki editors of the given entities, for those that have one
     */
    @Nonnull
    ImmutableMap<GlobalId, DBWikiEditor> getDBWikiEditorByParentIds(Set<EntityId> parentIds);

    /**
     * @return the wiki editor as the user sees it, with its current version and backup
     */
    @Nonnull
    WikiEditor getWikiEditorById(DBWikiEditor wikiEditor, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * @return the newest version of the wiki editor, version 0 with an empty text if it has none yet
     */
    @Nonnull
    DBWikiVersion getCurrentDBWikiVersion(WikiEditorId id);

    /**
     * @return the newest versions of the given wiki editors, for those that have one
     */
    @Nonnull
    ImmutableMap<WikiEditorId, DBWikiVersion> getCurrentWikiVersions(Set<WikiEditorId> ids);

    /**
     * Null if there is no version with this id.
     */
    @CheckForNull
    DBWikiVersion getDBWikiVersionById(WikiVersionId id);

    /**
     * An id without a version has no entry, since an ImmutableMap cannot hold null values.
     */
    @Nonnull
    ImmutableMap<WikiVersionId, DBWikiVersion> getDBWikiVersionsById(Set<WikiVersionId> ids);

    /**
     * @return the version as the user sees it, with its author
     */
    @Nonnull
    WikiVersion dbToWikiVersion(DBWikiVersion version, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * @return a page of the version history, newest first
     */
    @Nonnull
    ListAndCount<WikiVersionBadge> getWikiVersionBadges(WikiEditorId id, int offset, int limit,
            AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Stores a new version of a wiki editor; it gets the next number.
     *
     * @param restoredFromVersion
     *          the number of the version the new one restores, null for a new text
     * @param generateFeedMessage
     *          whether a workstream message announces the version
     * @param deleteBackup
     *          whether the backup of the wiki editor is deleted with it
     * @throws InvalidIDException
     *           if there is no such wiki editor
     */
    void insertWikiVersion(DBWikiVersion version, @Nullable Integer restoredFromVersion, boolean generateFeedMessage,
            boolean deleteBackup) throws InvalidIDException;

    /**
     * Does nothing if the version does not exist; otherwise the user must be allowed WIKI_DELETE
     * on it, or the check fails before anything is deleted.
     */
    void deleteWikiVersion(WikiVersionId id, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Checks whether the user may start editing: the editor is locked by the backup of another user,
     * and a newer version than the given one is passed along.
     *
     * @throws InvalidIDException
     *           if there is no such wiki editor
     */
    @Nonnull
    WikiPreEditResult preEditCheck(WikiEditorId id, @Nullable WikiVersionId versionId,
            AuthorizationCheckContextWithUserId authorizationContext) throws InvalidIDException;

    /**
     * Stores the backup of a wiki editor, replacing an older one.
     */
    void saveWikiBackup(DBWikiBackup backup);

    /**
     * Null if the wiki editor has no backup. The backup id comes from the editor id through
     * toWikiBackupId, so an editor has at most one backup.
     */
    @CheckForNull
    DBWikiBackup getDBWikiBackupById(WikiBackupId id);

    /**
     * Removing the backup lifts the lock that preEditCheck reports to other users.
     */
    void deleteWikiBackup(WikiBackupId id);
}
