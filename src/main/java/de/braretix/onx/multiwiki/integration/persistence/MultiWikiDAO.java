package de.braretix.onx.multiwiki.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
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

/**
 * Stores the multi wikis of the entities, their versions and the sections of the versions.
 */
@ParametersAreNonnullByDefault
public interface MultiWikiDAO {

    /**
     * Creates the multi wiki of the entity and returns its new id.
     */
    @Nonnull
    MultiWikiId insertMultiWiki(EntityId parentId);

    /**
     * Ids with no stored multi wiki have no entry in the result.
     */
    @Nonnull
    ImmutableMap<MultiWikiId, MultiWiki> getMultiWikisByIds(Set<MultiWikiId> ids);

    /**
     * @return the multi wikis of the entities, by their entities
     */
    @Nonnull
    ImmutableMap<EntityId, MultiWiki> getMultiWikisByParentIds(Set<EntityId> parentIds);

    /**
     * Deletes the multi wikis with the ids of their sections; their versions must be deleted before.
     */
    void deleteMultiWikis(Set<MultiWikiId> ids);

    /**
     * @return a new id for a section of the multi wiki, which the section keeps in all versions
     */
    @Nonnull
    MultiWikiSectionId insertSectionId(MultiWikiId wikiId);

    /**
     * Creates an empty version. Its sections are added one by one with insertVersionSection, under
     * section ids from insertSectionId.
     */
    @Nonnull
    MultiWikiVersionId insertVersion(MultiWikiId wikiId, PersonId authorId, Date createDate);

    /**
     * Ids with no stored version have no entry in the result.
     */
    @Nonnull
    ImmutableMap<MultiWikiVersionId, MultiWikiVersion> getVersionsByIds(Set<MultiWikiVersionId> ids);

    /**
     * @return the newest version of each multi wiki that has one
     */
    @Nonnull
    ImmutableMap<MultiWikiId, MultiWikiVersionId> getNewestVersionIds(Set<MultiWikiId> wikiIds);

    /**
     * Returns all versions of each multi wiki, keyed by wiki. Wikis without versions have no key.
     */
    @Nonnull
    ImmutableSetMultimap<MultiWikiId, MultiWikiVersionId> getVersionIdsByWikiIds(Set<MultiWikiId> wikiIds);

    /**
     * Deletes the versions with their sections.
     */
    void deleteVersions(Set<MultiWikiVersionId> ids);

    /**
     * Stores a section of a version with the roles that may read it.
     */
    @Nonnull
    MultiWikiVersionSectionId insertVersionSection(MultiWikiVersionId versionId, MultiWikiSectionId sectionId, int position,
            String headline, String text, ImmutableList<String> selectedRolesAllowedToRead);

    /**
     * @return the sections of the versions, each in the order of their positions
     */
    @Nonnull
    ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> getVersionSectionsByVersionIds(
            Set<MultiWikiVersionId> versionIds);

    /**
     * Each section comes with the roles that may read it. Ids with no stored section have no
     * entry.
     */
    @Nonnull
    ImmutableMap<MultiWikiVersionSectionId, MultiWikiVersionSection> getVersionSectionsByIds(
            Set<MultiWikiVersionSectionId> ids);
}
