package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.DriveDocumentCommentStreamHandler;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveDocumentCommentStreamHandler}: the document is the subject of the
 * message; its name is kept in the attribute "document_name".
 */
@Service
public class DriveDocumentCommentStreamHandlerImpl extends AbstractDriveDocumentStreamHandler<DriveDocumentComment>
        implements DriveDocumentCommentStreamHandler {

    /**
     * Builds the comment message from the stored message, its author and the allowed actions. No
     * attribute is read here, so, unlike the new version handler, initMessage is not overridden.
     */
    @Override
    protected DriveDocumentComment newMessage(final DBWorkstreamMessage message, final PersonTeaserModel author,
            final ImmutableSet<Action> may) {
        return new DriveDocumentComment(message, author, may);
    }
}
