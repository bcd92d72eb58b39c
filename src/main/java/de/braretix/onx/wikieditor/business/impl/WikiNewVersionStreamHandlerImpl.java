/*
 * Turns stored workstream messages about new wiki versions into WikiVersionCreated objects for
 * display. convert takes each message's author teaser from the passed map and loads its origin
 * entity through the entity service. It reads the version number from a message attribute and
 * attaches the message's permissions. Messages whose author or entity cannot be resolved are left
 * out. The remaining hooks keep messages without attachments, allow aggregation and delete no
 * attributes.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.wikieditor.business.WikiNewVersionStreamHandler;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WikiNewVersionStreamHandler}: the message names the entity and the
 * number of the version, which is kept in the attribute "version". Successive versions of one
 * author are shown as one message with the newest number.
 */
@Service
public class WikiNewVersionStreamHandlerImpl extends AbstractWorkstreamMessageHandler<WikiVersionCreated>
        implements WikiNewVersionStreamHandler {

    /**
     * Attribute key under which the stored message keeps the version number as text; parseVersion
     * reads it back.
     */
    private static final String VERSION = "version";

    @Autowired
    @Lazy
    private EntityService _entityService;

    /**
     * Returns an empty multimap, so deleting items never removes attributes from these messages.
     */
    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        // the message refers to the entity only, which is its origin
        return ImmutableSetMultimap.of();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
        return true;
    }

    @Override
    public boolean isAggregatePossible() {
        return true;
    }

    /**
     * The newer message replaces the older one.
     */
    @Override
    public WikiVersionCreated aggregate(final WikiVersionCreated oldMessage, final WikiVersionCreated newMessage) {
        return newMessage;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, WikiVersionCreated> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableMap.Builder<WorkstreamMessageId, WikiVersionCreated> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage m : messages) {
            final PersonTeaserModel author = personTeasers.get(m.getAuthorId().asPersonId());
            final DBEntity entity = m.getOriginItemId() instanceof EntityId ? _entityService.getById((EntityId) m.getOriginItemId())
                    : null;
            // A message is skipped when no teaser was supplied for its author, when its origin is
            // not an EntityId, or when the entity service returns null. Skipped messages are
            // simply absent from the result map.
            if (author == null || entity == null) {
                continue;
            }
            // Permissions are looked up by Optional.of(message id); a message with no entry gets
            // an empty set.
            final WikiVersionCreated message = new WikiVersionCreated(m, author, workstreamPermissions.get(Optional.of(m.getId())));
            message.setEntityName(entity.getName());
            message.setEntityType(entity.getType());
            message.setVersion(parseVersion(m.getAttribute(VERSION)));
            result.put(m.getId(), message);
        }
        // ImmutableMap.Builder.build throws IllegalArgumentException if the same message id occurs
        // twice in the input.
        return result.build();
    }

    /**
     * Never throws: a missing or unparsable value yields 0. Example: " 12 " trims to 12, while
     * "v12" or null gives 0.
     */
    private static int parseVersion(final String version) {
        try {
            return version != null ? Integer.parseInt(version.trim()) : 0;
        } catch (final NumberFormatException e) {
            return 0;
        }
    }
}
