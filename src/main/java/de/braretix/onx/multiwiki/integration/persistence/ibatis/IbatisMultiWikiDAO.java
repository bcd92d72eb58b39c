/*
 * Implements the multi wiki storage with one iBATIS statement builder bound to the "MultiWiki"
 * statements. Each method names a statement, passes its parameters or id set, and turns the rows
 * into the shared server models. Every bulk getter returns an empty result for an empty id set
 * without querying, and every bulk delete then does nothing. Deletes remove child rows before
 * parent rows. Section reads go through toSections, which loads the read roles of all fetched
 * sections in one extra query and joins them in memory. Callers must run deleteVersions for a
 * wiki's versions before deleteMultiWikis, which removes only section ids and wikis.
 */
package de.braretix.onx.multiwiki.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the multi wikis with iBATIS (statements of the namespace "MultiWiki").
 */
@Service("ibatisMultiWikiDAO")
@ParametersAreNonnullByDefault
public class IbatisMultiWikiDAO implements MultiWikiDAO {

    /**
     * Shared by all methods; it is created once in the constructor for the "MultiWiki" namespace,
     * so the statement names below are resolved there.
     */
    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    public IbatisMultiWikiDAO(final StatementBuilderFactory statementBuilderFactory) {
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("MultiWiki");
    }

    @Override
    public MultiWikiId insertMultiWiki(final EntityId parentId) {
        return _ibatisBuilder.insert("insertMultiWiki").param("parentId", parentId).get();
    }

    @Override
    public ImmutableMap<MultiWikiId, MultiWiki> getMultiWikisByIds(final Set<MultiWikiId> ids) {
        // Empty input returns at once, so no statement runs with an empty id list.
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        final ImmutableMap.Builder<MultiWikiId, MultiWiki> result = ImmutableMap.builder();
        for (final MultiWikiIbatisModel row : _ibatisBuilder.select("getMultiWikisByIds").partition(ids)
                .<MultiWikiIbatisModel> asList()) {
            // ImmutableMap.Builder throws at build on a repeated key, so each id must come back in
            // at most one row.
            result.put(row.getId(), row.toMultiWiki());
        }
        return result.build();
    }

    @Override
    public ImmutableMap<EntityId, MultiWiki> getMultiWikisByParentIds(final Set<EntityId> parentIds) {
        if (parentIds.isEmpty()) {
            return ImmutableMap.of();
        }
        final ImmutableMap.Builder<EntityId, MultiWiki> result = ImmutableMap.builder();
        for (final MultiWikiIbatisModel row : _ibatisBuilder.select("getMultiWikisByParentIds").partition(parentIds)
                .<MultiWikiIbatisModel> asList()) {
            // Keyed by entity rather than by wiki id: two wiki rows for one entity would make
            // build throw, so each entity holds at most one multi wiki.
            result.put(row.getParentId(), row.toMultiWiki());
        }
        return result.build();
    }

    @Override
    public void deleteMultiWikis(final Set<MultiWikiId> ids) {
        if (!ids.isEmpty()) {
            // The wikis' section-id rows go first, so none is left referring to a removed wiki;
            // versions and their sections are not touched here.
            _ibatisBuilder.delete("deleteSectionIdsByWikiIds").partition(ids);
            _ibatisBuilder.delete("deleteMultiWikis").partition(ids);
        }
    }

    @Override
    public MultiWikiSectionId insertSectionId(final MultiWikiId wikiId) {
        // Creates only the id that ties one section together across versions; insertVersionSection
        // stores the content for each version.
        return _ibatisBuilder.insert("insertSectionId").param("wikiId", wikiId).get();
    }

    @Override
    public MultiWikiVersionId insertVersion(final MultiWikiId wikiId, final PersonId authorId, final Date createDate) {
        return _ibatisBuilder.insert("insertVersion").param("wikiId", wikiId, "authorId", authorId, "createDate", createDate)
                .get();
    }

    @Override
    public ImmutableMap<MultiWikiVersionId, MultiWikiVersion> getVersionsByIds(final Set<MultiWikiVersionId> ids) {
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        final ImmutableMap.Builder<MultiWikiVersionId, MultiWikiVersion> result = ImmutableMap.builder();
        for (final MultiWikiVersionIbatisModel row : _ibatisBuilder.select("getVersionsByIds").partition(ids)
                .<MultiWikiVersionIbatisModel> asList()) {
            result.put(row.getId(), row.toVersion());
        }
        return result.build();
    }

    @Override
    public ImmutableMap<MultiWikiId, MultiWikiVersionId> getNewestVersionIds(final Set<MultiWikiId> wikiIds) {
        if (wikiIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // The wikiId column becomes the key and id the value; for wikis 1 and 2 where only 1 has
        // versions, the map holds just wiki 1.
        return _ibatisBuilder.select("getNewestVersionIds").partition(wikiIds).asMap("wikiId", "id");
    }

    @Override
    public ImmutableSetMultimap<MultiWikiId, MultiWikiVersionId> getVersionIdsByWikiIds(final Set<MultiWikiId> wikiIds) {
        if (wikiIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Unlike getNewestVersionIds, this returns every version of each wiki; wikis without
        // versions get no key.
        return _ibatisBuilder.select("getVersionIdsByWikiIds").partition(wikiIds).asSetMultimap("wikiId", "id");
    }

    @Override
    public void deleteVersions(final Set<MultiWikiVersionId> ids) {
        if (!ids.isEmpty()) {
            // Role rows belong to version sections and sections belong to versions, so the deletes
            // run roles, then sections, then versions, removing children before the rows they
            // refer to.
            _ibatisBuilder.delete("deleteVersionSectionRolesByVersionIds").partition(ids);
            _ibatisBuilder.delete("deleteVersionSectionsByVersionIds").partition(ids);
            _ibatisBuilder.delete("deleteVersions").partition(ids);
        }
    }

    @Override
    public MultiWikiVersionSectionId insertVersionSection(final MultiWikiVersionId versionId,
            final MultiWikiSectionId sectionId, final int position, final String headline, final String text,
            final ImmutableList<String> selectedRolesAllowedToRead) {
        // The section row is inserted first because its new id is what the role rows refer to.
        final MultiWikiVersionSectionId id = _ibatisBuilder.insert("insertVersionSection").param("versionId", versionId,
                "sectionId", sectionId, "position", position, "headline", headline, "text", text).get();
        // Roles get positions 0, 1, 2 and so on in list order: ["a", "b"] stores a at 0 and b at
        // 1. An empty list stores no role rows.
        int rolePosition = 0;
        for (final String role : selectedRolesAllowedToRead) {
            _ibatisBuilder.insert("insertVersionSectionRole").param("versionSectionId", id, "role", role, "position",
                    rolePosition++);
        }
        return id;
    }

    @Override
    public ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> getVersionSectionsByVersionIds(
            final Set<MultiWikiVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        final ImmutableListMultimap.Builder<MultiWikiVersionId, MultiWikiVersionSection> result = ImmutableListMultimap
                .builder();
        for (final MultiWikiVersionSection section : toSections(_ibatisBuilder.select("getVersionSectionsByVersionIds")
                .partition(versionIds).<MultiWikiVersionSectionIbatisModel> asList())) {
            // The list multimap keeps values in insertion order, so each version's sections come
            // out in the order the statement returns the rows.
            result.put(section.getParentId(), section);
        }
        return result.build();
    }

    @Override
    public ImmutableMap<MultiWikiVersionSectionId, MultiWikiVersionSection> getVersionSectionsByIds(
            final Set<MultiWikiVersionSectionId> ids) {
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        final ImmutableMap.Builder<MultiWikiVersionSectionId, MultiWikiVersionSection> result = ImmutableMap.builder();
        for (final MultiWikiVersionSection section : toSections(_ibatisBuilder.select("getVersionSectionsByIds")
                .partition(ids).<MultiWikiVersionSectionIbatisModel> asList())) {
            // Keyed by version-section id; a repeated id among the rows would make build throw.
            result.put(section.getId(), section);
        }
        return result.build();
    }

    /**
     * Adds the roles that may read them to the rows (in their order).
     */
    @Nonnull
    private ImmutableList<MultiWikiVersionSection> toSections(final ImmutableList<MultiWikiVersionSectionIbatisModel> rows) {
        // With no rows, the role statement is skipped, so it never runs with an empty id list.
        if (rows.isEmpty()) {
            return ImmutableList.of();
        }
        final ImmutableList.Builder<MultiWikiVersionSectionId> ids = ImmutableList.builder();
        for (final MultiWikiVersionSectionIbatisModel row : rows) {
            ids.add(row.getId());
        }
        // One query loads the roles of all fetched sections instead of one query per section; each
        // row pairs a versionSectionId column with a role column.
        final ImmutableListMultimap<MultiWikiVersionSectionId, String> roles = _ibatisBuilder
                .select("getVersionSectionRoles").partition(ids.build()).asListMultimap("versionSectionId", "role");
        final ImmutableList.Builder<MultiWikiVersionSection> result = ImmutableList.builder();
        for (final MultiWikiVersionSectionIbatisModel row : rows) {
            // The multimap's get returns an empty list for a section without role rows, so every
            // section receives a non-null role list.
            result.add(row.toSection(roles.get(row.getId())));
        }
        return result.build();
    }
}
