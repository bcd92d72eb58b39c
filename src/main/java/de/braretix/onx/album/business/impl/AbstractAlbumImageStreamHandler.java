/*
 * Shared base for workstream handlers whose messages point at one album image through a stored id
 * attribute. attributesToDelete turns deleted image ids into attribute pairs the caller can match
 * against message attributes. convert rebuilds stored messages into typed ones: it loads all their
 * images in one batch and then each image's album. Subclasses supply newMessage for the bare
 * message, and this class fills in the image and album ids and titles. Messages whose author
 * teaser, image or album cannot be found are left out of the result.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.AbstractAlbumImageMessage;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the handlers of messages about an image of an album: the image is kept in the attribute "image_id";
 * the image and its album are looked up when the messages are shown.
 *
 * @param <M> the message type
 */
abstract class AbstractAlbumImageStreamHandler<M extends AbstractAlbumImageMessage> extends AbstractWorkstreamMessageHandler<M> {

    /**
     * Key of the attribute holding the image's global id string; convert parses it back with
     * GlobalId.parse, and attributesToDelete writes values in the same asString form.
     */
    static final String IMAGE_ID = "image_id";

    @Autowired
    private AlbumService _albumService;

    /**
     * Creates the message from its stored form.
     */
    @Nonnull
    protected abstract M newMessage(@Nonnull DBWorkstreamMessage message, @Nonnull PersonTeaserModel author,
            @Nullable ImmutableSet<Action> may);

    /**
     * Each AlbumImageId among the deleted items becomes an (image_id, id string) pair; ids of
     * other kinds are skipped, so a set without image ids yields an empty multimap.
     */
    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
        for (final AlbumImageId imageId : Iterables.filter(itemIds, AlbumImageId.class)) {
            result.put(IMAGE_ID, imageId.asString());
        }
        return result.build();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
        return true;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, M> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // Gathering the distinct image ids first lets all images be loaded with one
        // getDBImagesByIds call; values that do not parse to an AlbumImageId are filtered out
        // here.
        final ImmutableSet<AlbumImageId> imageIds = FluentIterable.from(messages)
                .transform(m -> GlobalId.parse(m.getAttribute(IMAGE_ID)))
                .filter(AlbumImageId.class)
                .toSet();
        final ImmutableMap<AlbumImageId, DBAlbumImage> images = _albumService.getDBImagesByIds(imageIds);
        final ImmutableMap.Builder<WorkstreamMessageId, M> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage m : messages) {
            final PersonTeaserModel author = personTeasers.get(m.getAuthorId().asPersonId());
            final GlobalId imageId = GlobalId.parse(m.getAttribute(IMAGE_ID));
            // A non-image id is never looked up, and an image missing from the batch result also
            // yields null, which later drops the message.
            final DBAlbumImage image = imageId instanceof AlbumImageId ? images.get(imageId) : null;
            // Albums are fetched one message at a time, so two messages about images of the same
            // album look it up twice.
            final DBAlbum album = image != null ? _albumService.getDBAlbumById(image.getAlbumId()) : null;
            // messages about images that are gone are not shown
            if (author == null || album == null) {
                continue;
            }
            // The permissions multimap is keyed by Optional of the message id; a message with no
            // entries gets an empty set, not null.
            final M message = newMessage(m, author, workstreamPermissions.get(Optional.of(m.getId())));
            message.setImageId(image.getId());
            message.setImageName(image.getTitle());
            message.setAlbumId(album.getId());
            message.setAlbumName(album.getTitle());
            result.put(m.getId(), message);
        }
        return result.build();
    }
}
