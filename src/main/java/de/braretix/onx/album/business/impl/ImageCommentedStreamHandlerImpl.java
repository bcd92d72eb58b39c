package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.business.ImageCommentedStreamHandler;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link ImageCommentedStreamHandler}: the message names the commented image,
 * which is kept in the attribute "image_id", and its album.
 */
@Service
public class ImageCommentedStreamHandlerImpl extends AbstractAlbumImageStreamHandler<ImageCommented>
        implements ImageCommentedStreamHandler {

    /**
     * Hook of the generic base class: builds the typed ImageCommented from the stored message, its
     * resolved author and the set of actions the viewer may take.
     */
    @Override
    protected ImageCommented newMessage(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may) {
        return new ImageCommented(message, author, may);
    }
}
