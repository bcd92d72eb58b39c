package de.braretix.onx.container.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.DriveDocumentCommentStreamHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveDocumentCommentStreamHandler}: the document is the subject of the
 * message; its name is kept in the attribute "document_name".
 */
@Service
public class DriveDocumentCommentStreamHandlerImpl extends AbstractWorkstreamMessageHandler<DriveDocumentComment>
        implements DriveDocumentCommentStreamHandler {

    static final String DOCUMENT_NAME = "document_name";

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        return ImmutableSetMultimap.of();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
        return true;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DriveDocumentComment> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableMap.Builder<WorkstreamMessageId, DriveDocumentComment> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage m : messages) {
            final PersonTeaserModel author = personTeasers.get(m.getAuthorId().asPersonId());
            if (author == null || !(m.getSubjectItemId() instanceof DriveDocumentId)) {
                continue;
            }
            final DriveDocumentComment message = new DriveDocumentComment(m, author,
                    workstreamPermissions.get(Optional.of(m.getId())));
            message.setDocumentId((DriveDocumentId) m.getSubjectItemId());
            message.setDocumentName(m.getAttribute(DOCUMENT_NAME));
            result.put(m.getId(), message);
        }
        return result.build();
    }
}
