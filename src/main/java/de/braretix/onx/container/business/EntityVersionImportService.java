/*
 * Adds the calls an entity import needs to the version service: the newest version per entity, a
 * release whose author and dates come from the import, and the public version before a given one.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.impl.EntityImportType;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Date;
import java.util.Set;

/**
 * The {@link EntityVersionService} with what the import of entities needs in addition.
 */
public interface EntityVersionImportService extends EntityVersionService {

    /**
     * Keyed by entity id, so at most one newest version per entity.
     */
    ImmutableMap<EntityId, EntityVersion> getNewestVersion(Set<EntityId> entityIds);

    /**
     * Author and all four dates come from the caller, and the release is tied to a wiki version
     * and an import type.
     */
    EntityVersion releaseVersionForImport(EntityId entityId, MultiWikiVersionId wikiVersionId, String versionInfo, PersonId authorId, Date releaseDate, Date modifyDate, Date expirationDate, Date createDate, EntityImportType importType);

    EntityVersion getLastPublicVersionBefore(EntityVersionId versionId);
}
