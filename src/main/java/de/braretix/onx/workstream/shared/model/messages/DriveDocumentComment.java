package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A drive document was commented.
 */
public class DriveDocumentComment extends AbstractDriveDocumentMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    protected DriveDocumentComment() {
    }

    /**
     * @param rootId
     *          the entity the document belongs to, the origin of the message
     */
    public DriveDocumentComment(@Nonnull final DriveDocumentId documentId, @Nonnull final PersonId authorId,
            @Nonnull final EntityId rootId, @Nullable final String documentName) {
        // The commenter becomes the author, and the root entity becomes the origin of the message.
        // The document id and the nullable name are held by the superclass.
        super(WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT, authorId, rootId, documentId, documentName);
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public DriveDocumentComment(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        // DriveDocumentNewVersion shares the superclass, so the visit method is what tells a
        // comment apart from a new version.
        return visitor.visitDriveDocumentComment(this);
    }
}
