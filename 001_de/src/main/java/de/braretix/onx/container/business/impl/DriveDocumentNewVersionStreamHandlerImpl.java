package de.braretix.onx.container.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.DriveDocumentNewVersionStreamHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveDocumentNewVersionStreamHandler}: the document is the subject of the
 * message; its name and version number are kept in the attributes "document_name" and
 * "document_version".
 */
@Service
public class DriveDocumentNewVersionStreamHandlerImpl extends AbstractWorkstreamMessageHandler<DriveDocumentNewVersion>
        implements DriveDocumentNewVersionStreamHandler {

    static final String DOCUMENT_NAME = "document_name";
    static final String DOCUMENT_VERSION = "document_version";

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        // the document is the subject of the message, not an attribute
        return ImmutableSetMultimap.of();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
        return true;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DriveDocumentNewVersion> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableMap.Builder<WorkstreamMessageId, DriveDocumentNewVersion> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage m : messages) {
            final PersonTeaserModel author = personTeasers.get(m.getAuthorId().asPersonId());
            if (author == null || !(m.getSubjectItemId() instanceof DriveDocumentId)) {
                continue;
            }
            final DriveDocumentNewVersion message = new DriveDocumentNewVersion(m, author,
                    workstreamPermissions.get(Optional.of(m.getId())));
            message.setDocumentId((DriveDocumentId) m.getSubjectItemId());
            message.setDocumentName(m.getAttribute(DOCUMENT_NAME));
            message.setVersion(parseVersion(m.getAttribute(DOCUMENT_VERSION)));
            result.put(m.getId(), message);
        }
        return result.build();
    }

    private static int parseVersion(final String version) {
        try {
            return version != null ? Integer.parseInt(version.trim()) : 0;
        } catch (final NumberFormatException e) {
            return 0;
        }
    }
}
