/*
 * Supplies the rows for CSV exports: entity data selected by a creation date range, and member
 * data either across the whole platform or for one entity. Member rows come as maps from column
 * key to cell value, collected in an immutable set.
 */
package de.braretix.onx.container.business.csvexport;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.export.EntityExportData;

import java.util.Date;
import java.util.List;

/**
 * Exports the data of entities and their members as CSV.
 */
public interface EntityDataExportService {

    List<EntityExportData> getEntityExportData(Date startCreateDate, Date endCreateDate);

    /**
     * The platform-wide export needs a context that carries the user id, whereas the per-entity
     * export below accepts a plain authorization context.
     */
    ImmutableSet<ImmutableMap<String, String>> getPlatformMembersExportData(AuthorizationCheckContextWithUserId authorizationContext);

    ImmutableSet<ImmutableMap<String, String>> getEntityMemberExportData(EntityId primaryEntityId, AuthorizationContext authorizationContext);
}
