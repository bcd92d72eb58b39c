/*
 * Cascade-deletion step for album images: it gathers the images of every deleted album, cascades
 * to what depends on those images, then deletes the image rows and registers the removal of their
 * files with the deletion context.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.album.business.AlbumImageDeletionHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link AlbumImageDeletionHandler}: the images of deleted albums are deleted,
 * after the items that depend on them (likes, comments); their files go once the deletion is
 * committed.
 */
@Service
public class AlbumImageDeletionHandlerImpl implements AlbumImageDeletionHandler {

    @Autowired
    private AlbumService _albumService;

    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        final ImmutableSet.Builder<AlbumImageId> imageIds = ImmutableSet.builder();
        // Only AlbumId parents are used; parents of other kinds contribute no images.
        for (final AlbumId albumId : Iterables.filter(parentIds, AlbumId.class)) {
            imageIds.addAll(FluentIterable.from(_albumService.getImagesByAlbumId(albumId)).transform(DBAlbumImage::getId));
        }
        final ImmutableSet<AlbumImageId> toDelete = imageIds.build();
        // Without images there is nothing to cascade or delete, and no callback is attached.
        if (toDelete.isEmpty()) {
            return;
        }
        _cascadeDeleteService.cascadeDelete(toDelete, deletionContext);
        // deleteDependentImages removes the rows at once and returns a callback that deletes the
        // stored files; attaching it leaves running it to the deletion context.
        deletionContext.attach(_albumService.deleteDependentImages(toDelete));
    }
}
