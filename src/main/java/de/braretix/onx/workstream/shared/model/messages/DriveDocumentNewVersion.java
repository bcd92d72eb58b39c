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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A new version of a drive document was uploaded.
 */
public class DriveDocumentNewVersion extends AbstractDriveDocumentMessage {

    private static final long serialVersionUID = 1L;

    /**
     * The number of the new version. A message rebuilt from its stored form holds 0 until
     * setVersion is called, because no constructor sets it there.
     */
    private int _version;

    /**
     * Infrastructure constructor.
     */
    protected DriveDocumentNewVersion() {
    }

    /**
     * @param originId
     *          the item the document belongs to, the origin of the message
     * @param changeDate
     *          the date of the new version, the date of the message
     */
    public DriveDocumentNewVersion(@Nonnull final PersonId authorId, @Nonnull final ItemId originId,
            @Nonnull final DriveDocumentId documentId, @Nullable final String documentName, final int version,
            @Nonnull final Date changeDate) {
        // Unlike most messages, this one is dated with the change date passed in. The message then
        // carries the time the version was made, not the time this object was built. Its origin is
        // an item, not necessarily an entity.
        super(WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION, authorId, originId, changeDate, documentId, documentName);
        _version = version;
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public DriveDocumentNewVersion(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    /**
     * @return the number of the new version of the document
     */
    public int getVersion() {
        return _version;
    }

    public void setVersion(final int version) {
        _version = version;
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        return visitor.visitDriveDocumentNewVersion(this);
    }
}
