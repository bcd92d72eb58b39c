package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the messages about a drive document: the document and its name.
 */
public abstract class AbstractDriveDocumentMessage extends ActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    private DriveDocumentId _documentId;

    private String _documentName;

    /**
     * Infrastructure constructor.
     */
    protected AbstractDriveDocumentMessage() {
    }

    /**
     * A new message, published now.
     */
    protected AbstractDriveDocumentMessage(@Nonnull final WorkstreamMessageType type, @Nonnull final PersonId authorId,
            @Nonnull final ItemId originId, @Nonnull final DriveDocumentId documentId, @Nullable final String documentName) {
        // The publication date is left to the superclass; this constructor stands for a message
        // published now.
        super(type, authorId, originId);
        _documentId = documentId;
        _documentName = documentName;
    }

    /**
     * A new message, published at the given date.
     */
    protected AbstractDriveDocumentMessage(@Nonnull final WorkstreamMessageType type, @Nonnull final PersonId authorId,
            @Nonnull final ItemId originId, @Nonnull final Date date, @Nonnull final DriveDocumentId documentId,
            @Nullable final String documentName) {
        // Same fields as the other constructor; only the publication date is given.
        super(type, authorId, originId, date);
        _documentId = documentId;
        _documentName = documentName;
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    protected AbstractDriveDocumentMessage(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        // Document id and name stay null until the handler sets them. So getDocumentId can return
        // null, although the constructors for new messages require an id.
        super(message, author, may);
    }

    @CheckForNull
    public DriveDocumentId getDocumentId() {
        return _documentId;
    }

    /**
     * Accepts null, matching messages built from their stored form.
     */
    public void setDocumentId(@Nullable final DriveDocumentId documentId) {
        _documentId = documentId;
    }
    @CheckForNull
    public String getDocumentName() {
        return _documentName;
    }

    public void setDocumentName(@Nullable final String documentName) {
        _documentName = documentName;
    }
}
