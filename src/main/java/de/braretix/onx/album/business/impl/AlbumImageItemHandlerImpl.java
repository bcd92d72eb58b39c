/*
 * Wraps stored album images as AlbumImageItem objects for callers that look items up by id.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.album.business.AlbumImageItemHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link AlbumImageItemHandler} over the {@link AlbumService}.
 */
@Service
public class AlbumImageItemHandlerImpl implements AlbumImageItemHandler {

    @Autowired
    private AlbumService _albumService;

    @Override
    public ImmutableMap<AlbumImageId, AlbumImageItem> getByIds(final ImmutableSet<AlbumImageId> ids) {
        // The result holds exactly the keys returned by getDBImagesByIds; copyOf turns the lazy
        // transformValues view into a fixed map, so AlbumImageItem::of runs once per image.
        return ImmutableMap.copyOf(Maps.transformValues(_albumService.getDBImagesByIds(ids), AlbumImageItem::of));
    }
}
