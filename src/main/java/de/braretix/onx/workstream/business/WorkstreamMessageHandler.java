package de.braretix.onx.workstream.business;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Handles the messages of one {@link de.braretix.onx.workstream.shared.model.WorkstreamMessageType}.
 *
 * @param <T>
 *          the type of the messages
 */
@ParametersAreNonnullByDefault
public interface WorkstreamMessageHandler<T extends WorkstreamMessage> {

    /**
     * @return the attributes (key and value) of stored messages of this type that refer to the given
     *         items, e.g. to find the messages to delete with the items
     */
    @Nonnull
    ImmutableSetMultimap<String, String> attributesToDelete(Set<? extends ItemId> itemIds);

    /**
     * @return whether a message of this type is kept when all its attachments are gone
     */
    boolean keepMessageWithNoAttachments();

    /**
     * Creates the messages from their stored forms; messages that cannot be created (e.g. because
     * their author or subject is gone) are left out.
     *
     * @param personTeasers
     *          the teasers of the persons the messages refer to, e.g. their authors
     * @param workstreamPermissions
     *          the actions the current user may do on the messages
     */
    @Nonnull
    ImmutableMap<WorkstreamMessageId, T> convert(Iterable<DBWorkstreamMessage> messages,
            Map<PersonId, PersonTeaserModel> personTeasers,
            ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * @return whether a new message of this type may be merged into a recent one of the same author
     *         and origin; by default messages are not aggregated
     */
    default boolean isAggregatePossible() {
        // A handler that returns true here should also override aggregate. The default aggregate
        // returns null, so without that override every new message would still be stored on its
        // own.
        return false;
    }

    /**
     * Merges a new message into an older one of the same type, author and origin.
     *
     * @return the merged message, null if the messages cannot be merged (the default: the new
     *         message is stored on its own)
     */
    @CheckForNull
    default T aggregate(final T oldMessage, final T newMessage) {
        // A null result means these two messages cannot be merged. It is a per-call answer: a
        // handler may merge some pairs and not others, so callers must check for null each time
        // (@CheckForNull).
        return null;
    }

}
