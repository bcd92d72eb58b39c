package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.EntityVersionDeletionHandler;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityVersionArchiveNoticeDAO;
import de.braretix.onx.container.integration.persistence.EntityVersionComponentsDao;
import de.braretix.onx.container.integration.persistence.EntityVersionReviewDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityVersionDeletionHandler}: the versions of deleted entities are
 * deleted after the items that depend on them, together with their reviews, archive notices and
 * component links.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityVersionDeletionHandlerImpl implements EntityVersionDeletionHandler {

    @Autowired
    private EntityVersionReadWriteDataService _entityVersionDataService;

    @Autowired
    private EntityVersionReviewDAO _entityVersionReviewDAO;

    @Autowired
    private EntityVersionComponentsDao _entityVersionComponentsDao;

    @Autowired
    private EntityVersionArchiveNoticeDAO _archiveNoticeDAO;

    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(parentIds).filter(EntityId.class).toSet();
        if (entityIds.isEmpty()) {
            return;
        }
        final ImmutableSet<EntityVersionId> versionIds =
                deletionContext.filterItemsNotYetDeleted(_entityVersionDataService.getVersionIdsForEntities(entityIds));
        if (versionIds.isEmpty()) {
            return;
        }
        deletionContext.addDeletedItems(versionIds);
        _cascadeDeleteService.cascadeDelete(versionIds, deletionContext);
        _entityVersionReviewDAO.deleteReviewsOfVersions(versionIds);
        _entityVersionComponentsDao.deleteVersionComponents(versionIds);
        _archiveNoticeDAO.deleteByIds(versionIds);
        _entityVersionDataService.deleteVersions(versionIds);
    }
}
