/*
 * Maps each WikiEditorDAO operation to a named iBATIS statement, run through a statement builder.
 * Batch reads and deletes hand their id sets to partition. When the set is empty they return an
 * empty result without running any statement. Reads by id set come back as immutable maps keyed by
 * a property of the loaded rows. Only saveBackup groups two statements in a transaction.
 */
package de.braretix.onx.wikieditor.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Stores the wiki editors with iBATIS (statements of the namespace "WikiEditor").
 */
@Service("ibatisWikiEditorDAO")
@ParametersAreNonnullByDefault
public class IbatisWikiEditorDAO implements WikiEditorDAO {

    /**
     * Created for the "WikiEditor" namespace in the constructor; every statement name used below
     * is resolved there.
     */
    private final IbatisStatementBuilder _ibatisBuilder;

    /**
     * Used only by saveBackup, so that its delete and insert succeed or fail together.
     */
    private final TransactionHelper _transactionHelper;

    @Autowired
    public IbatisWikiEditorDAO(final StatementBuilderFactory statementBuilderFactory, final TransactionHelper transactionHelper) {
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("WikiEditor");
        _transactionHelper = transactionHelper;
    }

    /**
     * Returns the id generated by the insert statement; the service writes it back into the
     * object.
     */
    @Override
    public WikiEditorId insertWikiEditor(final DBWikiEditor wikiEditor) {
        return _ibatisBuilder.insert("insertWikiEditor").param(wikiEditor).get();
    }

    /**
     * An empty id set returns an empty map at once, so no statement runs with an empty id list.
     * Results are keyed by the "id" property, and ids without a row are absent.
     */
    @Override
    public ImmutableMap<WikiEditorId, DBWikiEditor> getWikiEditorsByIds(final Set<WikiEditorId> ids) {
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        return _ibatisBuilder.select("getWikiEditorsByIds").partition(ids).asMap("id", null);
    }

    @Override
    public ImmutableMap<GlobalId, DBWikiEditor> getWikiEditorsByParentIds(final Set<? extends GlobalId> parentIds) {
        if (parentIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // Keyed by "parentId", which is what lets the service test entity ids with containsKey.
        return _ibatisBuilder.select("getWikiEditorsByParentIds").partition(parentIds).asMap("parentId", null);
    }

    @Override
    public void deleteWikiEditors(final Set<WikiEditorId> ids) {
        if (!ids.isEmpty()) {
            _ibatisBuilder.delete("deleteWikiEditors").partition(ids);
        }
    }

    @Override
    public WikiVersionId insertVersion(final DBWikiVersion version) {
        return _ibatisBuilder.insert("insertVersion").param(version).get();
    }

    @Override
    public ImmutableMap<WikiVersionId, DBWikiVersion> getVersionsByIds(final Set<WikiVersionId> ids) {
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        return _ibatisBuilder.select("getVersionsByIds").partition(ids).asMap("id", null);
    }

    @Override
    public ImmutableMap<WikiEditorId, DBWikiVersion> getCurrentVersions(final Set<WikiEditorId> ids) {
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        // Keyed by "wikiEditorId". Editors with no version have no entry, which
        // getCurrentDBWikiVersion fills with a placeholder.
        return _ibatisBuilder.select("getCurrentVersions").partition(ids).asMap("wikiEditorId", null);
    }

    @Override
    public ImmutableList<DBWikiVersion> getVersionsByWikiEditorId(final WikiEditorId id) {
        // A single editor id is bound as the parameter "wikiEditorId", so no empty-set guard is
        // needed.
        return _ibatisBuilder.select("getVersionsByWikiEditorId").param("wikiEditorId", id).asList();
    }

    @Override
    public int getMaxVersionNumber(final WikiEditorId id) {
        // asCount reads the single numeric result as an int; the service adds 1 to it to number a
        // new version.
        return _ibatisBuilder.select("getMaxVersionNumber").param("wikiEditorId", id).asCount();
    }

    @Override
    public void deleteVersions(final Set<WikiVersionId> ids) {
        // Like every batch delete here, an empty set runs no statement.
        if (!ids.isEmpty()) {
            _ibatisBuilder.delete("deleteVersions").partition(ids);
        }
    }

    @Override
    public void deleteVersionsByWikiEditorIds(final Set<WikiEditorId> ids) {
        if (!ids.isEmpty()) {
            _ibatisBuilder.delete("deleteVersionsByWikiEditorIds").partition(ids);
        }
    }

    @Override
    public DBWikiBackup getBackup(final WikiBackupId id) {
        // asObject yields null when no backup row matches, which the service reads as no lock.
        return _ibatisBuilder.select("getBackup").param("id", id).asObject();
    }

    @Override
    public void saveBackup(final DBWikiBackup backup) {
        // delete and insert in one transaction, so there is always at most one backup per wiki editor
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                // The row with the backup's own id is removed first. An insert under an id that
                // already exists therefore replaces that row instead of adding a second one.
                _ibatisBuilder.delete("deleteBackups").partition(ImmutableSet.of(backup.getId()));
                _ibatisBuilder.insert("insertBackup").param(backup);
            }
        });
    }

    @Override
    public void deleteBackups(final Set<WikiBackupId> ids) {
        if (!ids.isEmpty()) {
            _ibatisBuilder.delete("deleteBackups").partition(ids);
        }
    }
}
