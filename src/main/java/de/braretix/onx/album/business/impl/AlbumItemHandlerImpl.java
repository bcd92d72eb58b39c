/*
 * Wraps stored albums as AlbumItem objects for callers that look items up by id, reading each
 * album through AlbumService.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.business.AlbumItemHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.server.model.AlbumItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link AlbumItemHandler} over the {@link AlbumService}.
 */
@Service
public class AlbumItemHandlerImpl implements AlbumItemHandler {

    @Autowired
    private AlbumService _albumService;

    @Override
    public ImmutableMap<AlbumId, AlbumItem> getByIds(final ImmutableSet<AlbumId> ids) {
        final ImmutableMap.Builder<AlbumId, AlbumItem> result = ImmutableMap.builder();
        for (final AlbumId id : ids) {
            // Each id is looked up on its own rather than in a batch.
            final DBAlbum album = _albumService.getDBAlbumById(id);
            // Ids without an album are left out, so the map can be smaller than the id set; an
            // empty set gives an empty map.
            if (album != null) {
                result.put(id, new AlbumItem(album));
            }
        }
        return result.build();
    }
}
