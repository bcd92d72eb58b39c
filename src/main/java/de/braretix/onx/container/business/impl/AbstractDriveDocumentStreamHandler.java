package de.braretix.onx.container.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.AbstractDriveDocumentMessage;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the handlers of messages about a drive document: the document is the subject of the message; its
 * name is kept in the attribute "document_name".
 *
 * @param <M> the message type
 */
abstract class AbstractDriveDocumentStreamHandler<M extends AbstractDriveDocumentMessage> extends AbstractWorkstreamMessageHandler<M> {

    /**
     * Attribute key under which the document name is stored on the message; convert reads the name
     * back with the same key.
     */
    static final String DOCUMENT_NAME = "document_name";

    /**
     * Creates the message from its stored form.
     */
    @Nonnull
    protected abstract M newMessage(@Nonnull DBWorkstreamMessage message, @Nonnull PersonTeaserModel author,
            @Nullable ImmutableSet<Action> may);

    /**
     * Fills what is special to the message type from the stored message; by default nothing.
     */
    protected void initMessage(@Nonnull final M message, @Nonnull final DBWorkstreamMessage stored) {
        // nothing special
    }

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        // the document is the subject of the message, not an attribute
        return ImmutableSetMultimap.of();
    }

    /**
     * Messages are kept even without attachments, because the document itself is their subject.
     */
    @Override
    public boolean keepMessageWithNoAttachments() {
        return true;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, M> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableMap.Builder<WorkstreamMessageId, M> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage m : messages) {
            // Messages whose author has no teaser in the map, or whose subject is not a drive
            // document (a null subject included), are left out silently.
            final PersonTeaserModel author = personTeasers.get(m.getAuthorId().asPersonId());
            if (author == null || !(m.getSubjectItemId() instanceof DriveDocumentId)) {
                continue;
            }
            // ImmutableSetMultimap.get never returns null, so a message without permissions gets
            // an empty set.
            final M message = newMessage(m, author, workstreamPermissions.get(Optional.of(m.getId())));
            // The cast holds because of the instanceof check above.
            message.setDocumentId((DriveDocumentId) m.getSubjectItemId());
            message.setDocumentName(m.getAttribute(DOCUMENT_NAME));
            // Runs after id and name are set, so an override can read or replace them.
            initMessage(message, m);
            // build fails if two messages share an id.
            result.put(m.getId(), message);
        }
        return result.build();
    }
}
