/*
 * Workstream handler for messages about an image added to an album, built on
 * AbstractAlbumImageStreamHandler, which does the loading and filling; this class adds album ids
 * to the deletion matching and builds AlbumImageCreated messages.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.album.business.AlbumImageCreatedStreamHandler;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;

import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link AlbumImageCreatedStreamHandler}: the message names the image and its
 * album, which are kept in the attributes "image_id" and "album_id".
 */
@Service
public class AlbumImageCreatedStreamHandlerImpl extends AbstractAlbumImageStreamHandler<AlbumImageCreated>
        implements AlbumImageCreatedStreamHandler {

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
        // The base class's image_id pairs come first; album_id pairs are added for deleted albums,
        // so a deleted album matches these messages as well as a deleted image.
        result.putAll(super.attributesToDelete(itemIds));
        for (final AlbumId albumId : Iterables.filter(itemIds, AlbumId.class)) {
            result.put(AlbumCreatedStreamHandlerImpl.ALBUM_ID, albumId.asString());
        }
        return result.build();
    }

    @Override
    protected AlbumImageCreated newMessage(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may) {
        // Only builds the bare message; the image and album ids and titles are set by the base
        // class's convert.
        return new AlbumImageCreated(message, author, may);
    }
}
