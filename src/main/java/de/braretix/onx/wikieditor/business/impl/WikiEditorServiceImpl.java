/*
 * Carries the wiki editor rules between the clients and the DAO. Editors are created in bulk when
 * entities gain the module, or on first read in getModuleData. Reads are turned into client
 * models, with author teasers from the profile service and permissions from the authorization
 * context. insertWikiVersion numbers and stores a save, can drop the backup, and posts a
 * NewWikiVersionEvent. preEditCheck reads the backup and the current version to tell a client
 * whether another user is editing and whether its copy is stale.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiBackupTeaser;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;

/**
 * Implementation of {@link WikiEditorService} over the {@link WikiEditorDAO}. Every entity with the
 * wiki module has one wiki editor; each save adds a version with the next number, and a user's
 * unsaved text is kept as the backup of the editor, which locks it for the others.
 */
@Service("wikiEditorService")
@ParametersAreNonnullByDefault
public class WikiEditorServiceImpl implements WikiEditorService {

    /** The actions on wiki editors reported to the clients. */
    private static final ImmutableSet<StaticAction> WIKI_ACTIONS = ImmutableSet.of(StaticAction.WIKI_READ,
            StaticAction.WIKI_SAVE, StaticAction.WIKI_DELETE, StaticAction.WIKI_READ_VERSIONS,
            StaticAction.WIKI_READ_BACKUP, StaticAction.WIKI_READ_BACKUP_TEASER);

    /**
     * Every read and write of editors, versions and backups goes through this DAO; the service
     * keeps no state of its own between calls.
     */
    @Autowired
    private WikiEditorDAO _wikiEditorDAO;

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private DeletionService _deletionService;

    @Autowired
    private JCEventBus _eventBus;

    /**
     * Source of every timestamp set here: editor creation, version creation and backup saving.
     */
    @Autowired
    private Clock _clock;

    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {
        // Duplicate entities collapse in the set, so each entity gets at most one new editor per
        // call. An empty input reaches the DAO as an empty set and gets an empty map back.
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(entities).transform(DBEntity::getId).toSet();
        // One batch lookup for all entities instead of one per entity. The map is keyed by parent
        // id, so containsKey can test the entity id directly.
        final ImmutableMap<GlobalId, DBWikiEditor> existing = getDBWikiEditorByParentIds(entityIds);
        for (final EntityId entityId : entityIds) {
            if (!existing.containsKey(entityId)) {
                createWikiEditor(entityId);
            }
        }
    }

    /**
     * Stores a new editor for the parent and returns it with the id the DAO generated, so the
     * caller can use it at once without reading it back. Parent and create date are set before the
     * insert so that the insert stores them.
     */
    @Nonnull
    private DBWikiEditor createWikiEditor(final GlobalId parentId) {
        final DBWikiEditor wikiEditor = new DBWikiEditor();
        wikiEditor.setParentId(parentId);
        wikiEditor.setCreateDate(_clock.nowDate());
        wikiEditor.setId(_wikiEditorDAO.insertWikiEditor(wikiEditor));
        return wikiEditor;
    }

    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) {
        final EntityId entityId = entity.getId();
        DBWikiEditor wikiEditor = getDBWikiEditorByParentIds(ImmutableSet.of(entityId)).get(entityId);
        if (wikiEditor == null) {
            // entities that got the module later have no wiki editor yet
            wikiEditor = createWikiEditor(entityId);
        }
        return getWikiEditorById(wikiEditor, authorizationContext);
    }

    @Override
    public DBWikiEditor getDBWikiEditorById(final WikiEditorId id) {
        return _wikiEditorDAO.getWikiEditorsByIds(ImmutableSet.of(id)).get(id);
    }

    @Override
    public ImmutableMap<GlobalId, DBWikiEditor> getDBWikiEditorByParentIds(final Set<EntityId> parentIds) {
        return _wikiEditorDAO.getWikiEditorsByParentIds(parentIds);
    }

    /**
     * Builds the client model from a stored editor. Permissions for the six WIKI_ACTIONS come from
     * one check. The current version may be the unsaved placeholder from getCurrentDBWikiVersion,
     * whose id is null. A backup, if present, is reported as its author's teaser plus its date.
     * The backup is looked up by an id derived from the editor id, so each editor has a single
     * backup slot.
     */
    @Override
    public WikiEditor getWikiEditorById(final DBWikiEditor dbWikiEditor, final AuthorizationCheckContextWithLocale authorizationContext) {
        final WikiEditor result = new WikiEditor();
        result.setId(dbWikiEditor.getId());
        result.setParentId(dbWikiEditor.getParentId());
        result.setMay(ImmutableSet.<Action> copyOf(authorizationContext.may(new WikiEditorItem(dbWikiEditor), WIKI_ACTIONS)));
        result.setCurrentVersion(dbToWikiVersion(getCurrentDBWikiVersion(dbWikiEditor.getId()), authorizationContext));
        final DBWikiBackup backup = getDBWikiBackupById(dbWikiEditor.getId().toWikiBackupId());
        result.setBackup(backup != null
                ? new WikiBackupTeaser(teaser(backup.getAuthorId(), authorizationContext), backup.getCreateDate())
                : null);
        return result;
    }

    /**
     * Returns null instead of calling the profile service when a record has no author id; callers
     * pass that null on as the author.
     */
    @Nullable
    private PersonTeaserModel teaser(@Nullable final PersonId personId, final AuthorizationCheckContextWithLocale authorizationContext) {
        return personId != null ? _profileTeaserService.getPersonTeaserById(personId, authorizationContext) : null;
    }

    /**
     * Never returns null. An editor without stored versions gets an unsaved placeholder holding
     * the editor's id, empty text and no id of its own. preEditCheck tells the placeholder apart
     * by that missing id.
     */
    @Override
    public DBWikiVersion getCurrentDBWikiVersion(final WikiEditorId id) {
        final DBWikiVersion current = _wikiEditorDAO.getCurrentVersions(ImmutableSet.of(id)).get(id);
        if (current != null) {
            return current;
        }
        final DBWikiVersion empty = new DBWikiVersion();
        empty.setWikiEditorId(id);
        empty.setText("");
        return empty;
    }

    @Override
    public ImmutableMap<WikiEditorId, DBWikiVersion> getCurrentWikiVersions(final Set<WikiEditorId> ids) {
        return _wikiEditorDAO.getCurrentVersions(ids);
    }

    /**
     * Returns null when no stored version has the id.
     */
    @Override
    public DBWikiVersion getDBWikiVersionById(final WikiVersionId id) {
        return getDBWikiVersionsById(ImmutableSet.of(id)).get(id);
    }

    @Override
    public ImmutableMap<WikiVersionId, DBWikiVersion> getDBWikiVersionsById(final Set<WikiVersionId> ids) {
        return _wikiEditorDAO.getVersionsByIds(ids);
    }

    @Override
    public WikiVersion dbToWikiVersion(final DBWikiVersion version, final AuthorizationCheckContextWithLocale authorizationContext) {
        final WikiVersion result = new WikiVersion();
        result.setId(version.getId());
        result.setVersion(version.getVersion());
        result.setText(version.getText());
        result.setCreateDate(version.getCreateDate());
        result.setAuthor(teaser(version.getAuthorId(), authorizationContext));
        return result;
    }

    /**
     * Builds one page of the version history. All versions of the editor are loaded, and the page
     * is cut from that list by offset and limit. The number-to-id map is filled from every
     * version, not just the page. For example, if version 5 was restored from version 2, the badge
     * of 5 still gets the id of 2 when 2 lies outside the page.
     */
    @Override
    public ListAndCount<WikiVersionBadge> getWikiVersionBadges(final WikiEditorId id, final int offset, final int limit,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableList<DBWikiVersion> versions = _wikiEditorDAO.getVersionsByWikiEditorId(id);
        final Map<Integer, WikiVersionId> idsByNumber = new HashMap<>();
        for (final DBWikiVersion version : versions) {
            idsByNumber.put(version.getVersion(), version.getId());
        }
        final ListAndCount<DBWikiVersion> page = new ListAndCount<DBWikiVersion>(versions, offset, limit);
        final ImmutableList<WikiVersionItem> items = FluentIterable.from(page).transform(WikiVersionItem::new).toList();
        // Permissions are checked once for the whole page. Each badge then looks up its own set by
        // Optional.of(its id), and a version missing from the result gets an empty set.
        final ImmutableSetMultimap<Optional<WikiVersionId>, StaticAction> may = authorizationContext.may(items, WIKI_ACTIONS);
        final ListAndCount<WikiVersionBadge> result = new ListAndCount<WikiVersionBadge>(page.getMaxCount());
        for (final DBWikiVersion version : page) {
            final WikiVersionBadge badge = new WikiVersionBadge();
            badge.setId(version.getId());
            badge.setVersion(version.getVersion());
            badge.setCreateDate(version.getCreateDate());
            badge.setAuthor(teaser(version.getAuthorId(), authorizationContext));
            badge.setMay(ImmutableSet.<Action> copyOf(may.get(Optional.of(version.getId()))));
            badge.setRestoredVersion(version.getRestoredVersion());
            // A badge gets a restored id only when its version records a restored number; a number
            // with no stored version left yields null from the map.
            badge.setRestoredVersionId(version.getRestoredVersion() != null ? idsByNumber.get(version.getRestoredVersion()) : null);
            result.add(badge);
        }
        return result;
    }

    /**
     * Stores a new version and writes its number, date, restored-from number and generated id back
     * into the passed object. The number is one above the highest stored one: the first version of
     * an editor gets 0 + 1 = 1, and after versions 1 to 3 the next gets 4. An unknown editor id
     * throws InvalidIDException before anything is stored.
     */
    @Override
    public void insertWikiVersion(final DBWikiVersion version, @Nullable final Integer restoredFromVersion,
            final boolean generateFeedMessage, final boolean deleteBackup) throws InvalidIDException {
        final WikiEditorId wikiEditorId = version.getWikiEditorId();
        final DBWikiEditor wikiEditor = getDBWikiEditorById(wikiEditorId);
        if (wikiEditor == null) {
            throw new InvalidIDException(wikiEditorId);
        }
        version.setVersion(_wikiEditorDAO.getMaxVersionNumber(wikiEditorId) + 1);
        version.setCreateDate(_clock.nowDate());
        version.setRestoredVersion(restoredFromVersion);
        version.setId(_wikiEditorDAO.insertVersion(version));
        // Removing the backup ends the lock that preEditCheck derives from it, so the saving
        // user's unsaved text no longer blocks others.
        if (deleteBackup) {
            deleteWikiBackup(wikiEditorId.toWikiBackupId());
        }
        // Only editors whose parent is an entity post an event, since NewWikiVersionEvent takes an
        // EntityId. It is posted after the version is stored and the backup handled, and carries
        // the flag for the feed message.
        if (wikiEditor.getParentId() instanceof EntityId) {
            _eventBus.post(new NewWikiVersionEvent(version.getAuthorId(), (EntityId) wikiEditor.getParentId(),
                    version.getVersion(), generateFeedMessage));
        }
    }

    /**
     * An unknown id returns quietly, without an authorization check. A known id is checked for
     * WIKI_DELETE first; then the deletion service runs the DAO delete in its transaction on
     * behalf of the current user. Deleting the newest version lowers the highest stored number,
     * which is where insertWikiVersion counts from.
     */
    @Override
    public void deleteWikiVersion(final WikiVersionId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        final DBWikiVersion version = getDBWikiVersionById(id);
        if (version == null) {
            return;
        }
        authorizationContext.check(new WikiVersionItem(version), StaticAction.WIKI_DELETE);
        _deletionService.deleteInTransactionWithDeleteAction(id, authorizationContext.getUserId(),
                new TransactionCallbackWithDeleteAction<Object>() {
                    @Override
                    public Object doInTransactionWithDeleteAction(final TransactionStatus status, final DeleteAction deleteAction) {
                        _wikiEditorDAO.deleteVersions(ImmutableSet.of(id));
                        return this;
                    }
                });
    }

    /**
     * Tells a client about to edit whether someone else holds the backup and whether its version
     * is stale. Example: if user A's backup exists and user B asks, locked is true, while for A it
     * is false. A backup with no author counts as another user's, since equals(null) is false.
     */
    @Override
    public WikiPreEditResult preEditCheck(final WikiEditorId id, @Nullable final WikiVersionId versionId,
            final AuthorizationCheckContextWithUserId authorizationContext) throws InvalidIDException {
        if (getDBWikiEditorById(id) == null) {
            throw new InvalidIDException(id);
        }
        final DBWikiBackup backup = getDBWikiBackupById(id.toWikiBackupId());
        final WikiPreEditResult result = new WikiPreEditResult();
        // the backup of another user means that user is editing
        result.setLocked(backup != null && !authorizationContext.getUserId().equals(backup.getAuthorId()));
        final DBWikiVersion current = getCurrentDBWikiVersion(id);
        // The client's copy counts as stale when a saved version exists and its id differs from
        // versionId, including a null versionId. With only the placeholder, whose id is null,
        // nothing is reported. Example: the client opened version 7 while 8 is current, so version
        // 8 is returned.
        if (current.getId() != null && !current.getId().equals(versionId)) {
            result.setUpdatedVersion(dbToWikiVersion(current, authorizationContext));
        }
        return result;
    }

    /**
     * Stamps the save time on the passed backup before storing. The DAO replaces any earlier
     * backup under the same id, so repeated saves keep only the latest text.
     */
    @Override
    public void saveWikiBackup(final DBWikiBackup backup) {
        backup.setCreateDate(_clock.nowDate());
        _wikiEditorDAO.saveBackup(backup);
    }

    /**
     * Returns null when the editor has no backup; callers read that as no lock.
     */
    @Override
    public DBWikiBackup getDBWikiBackupById(final WikiBackupId id) {
        return _wikiEditorDAO.getBackup(id);
    }

    @Override
    public void deleteWikiBackup(final WikiBackupId id) {
        _wikiEditorDAO.deleteBackups(ImmutableSet.of(id));
    }
}
