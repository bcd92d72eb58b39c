/*
 * Cascade-deletion step that finds every album under the deleted parent items, lets the cascade
 * service delete what depends on those albums, and then deletes the album rows one by one.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.album.business.AlbumDeletionHandler;
import de.braretix.onx.album.integration.persistence.AlbumDAO;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link AlbumDeletionHandler}: the albums of deleted items are deleted, after the
 * items that depend on them (their images, likes, comments).
 */
@Service
public class AlbumDeletionHandlerImpl implements AlbumDeletionHandler {

    @Autowired
    private AlbumDAO _albumDAO;

    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        final ImmutableSet.Builder<AlbumId> albumIds = ImmutableSet.builder();
        // Only GlobalId parents can own albums here; other item ids contribute nothing.
        for (final GlobalId parentId : Iterables.filter(parentIds, GlobalId.class)) {
            // Both values of the DAO flag are queried, so the albums listed by
            // getAlbumListByParentId (true) and the default album of getOrCreateDefaultAlbum
            // (false) are both collected.
            albumIds.addAll(FluentIterable.from(_albumDAO.getAlbumsByParentId(parentId, true))
                    .append(_albumDAO.getAlbumsByParentId(parentId, false))
                    .transform(DBAlbum::getId));
        }
        final ImmutableSet<AlbumId> toDelete = albumIds.build();
        if (toDelete.isEmpty()) {
            return;
        }
        // Dependents are cascade-deleted before any album row, with the album ids passed as
        // parents, the kind of parent AlbumImageDeletionHandlerImpl looks for.
        _cascadeDeleteService.cascadeDelete(toDelete, deletionContext);
        for (final AlbumId albumId : toDelete) {
            _albumDAO.deleteAlbum(albumId);
        }
    }
}
