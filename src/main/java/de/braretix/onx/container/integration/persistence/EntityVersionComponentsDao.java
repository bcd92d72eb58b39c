package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The versions of the components (the multi-wiki version) that belong to an entity version.
 */
public interface EntityVersionComponentsDao {

    /**
     * At most one multi-wiki version per entity version, because setVersionComponents replaces an
     * earlier link.
     */
    @Nonnull
    ImmutableMap<EntityVersionId, MultiWikiVersionId> getMultiWikiVersionsForEntityVersions(@Nonnull Set<EntityVersionId> versionIds);

    /**
     * The reverse lookup. One multi-wiki version can belong to several entity versions.
     */
    @Nonnull
    ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> getEntityVersionsForMultiWikiVersions(
            @Nonnull Set<MultiWikiVersionId> multiWikiVersionIds);

    /**
     * Links the multi-wiki version to the entity version (replacing an earlier link).
     */
    void setVersionComponents(@Nonnull EntityVersionId versionId, @Nonnull MultiWikiVersionId multiWikiVersionId);

    void deleteVersionComponents(@Nonnull Set<EntityVersionId> versionIds);
}
