/*
 * Turns stored workstream messages about new albums into AlbumCreated messages and tells the
 * workstream which attribute values match deleted albums. convert reads the album id from each
 * message's album_id attribute, loads the album and the author teaser, and skips the message when
 * either is missing; the title shown is the album's current one, not the one it had when the
 * message was stored.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.album.business.AlbumCreatedStreamHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link AlbumCreatedStreamHandler}: the message names the album, which is kept in
 * the attribute "album_id".
 */
@Service
public class AlbumCreatedStreamHandlerImpl extends AbstractWorkstreamMessageHandler<AlbumCreated>
        implements AlbumCreatedStreamHandler {

    /**
     * Attribute key for the album's global id string; AlbumImageCreatedStreamHandlerImpl reuses
     * it, so deleting an album also matches image messages that stored it.
     */
    static final String ALBUM_ID = "album_id";

    @Autowired
    private AlbumService _albumService;

    /**
     * Each AlbumId in the deleted set becomes an (album_id, id string) pair; image ids and other
     * kinds are ignored.
     */
    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
        for (final AlbumId albumId : Iterables.filter(itemIds, AlbumId.class)) {
            result.put(ALBUM_ID, albumId.asString());
        }
        return result.build();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
        return true;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, AlbumCreated> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableMap.Builder<WorkstreamMessageId, AlbumCreated> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage m : messages) {
            final PersonTeaserModel author = personTeasers.get(m.getAuthorId().asPersonId());
            final GlobalId albumId = GlobalId.parse(m.getAttribute(ALBUM_ID));
            // A value that does not parse to an AlbumId is never looked up and gives null; albums
            // are loaded one message at a time, not in a batch.
            final DBAlbum album = albumId instanceof AlbumId ? _albumService.getDBAlbumById((AlbumId) albumId) : null;
            // messages about albums that are gone are not shown
            if (author == null || album == null) {
                continue;
            }
            // Permissions come from the multimap under Optional of the message id, an empty set
            // when there are none.
            final AlbumCreated message = new AlbumCreated(m, author, workstreamPermissions.get(Optional.of(m.getId())));
            message.setAlbumId(album.getId());
            message.setAlbumTitle(album.getTitle());
            result.put(m.getId(), message);
        }
        return result.build();
    }
}
