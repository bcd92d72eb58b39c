/*
 * Immutable server event carrying one drive document id and the time that document changed.
 * Handlers such as the one that updates the containing entity's modify date use both values.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import org.joda.time.DateTime;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a drive document was updated (new version, renamed).
 */
@ParametersAreNonnullByDefault
public class DriveDocumentUpdatedEvent implements ServerEvent {

    private final DriveDocumentId _documentId;
    private final DateTime _documentChangeDate;

    /**
     * Both values are stored as given. The annotation requires non-null arguments, but nothing
     * here checks them.
     */
    public DriveDocumentUpdatedEvent(final DriveDocumentId documentId, final DateTime documentChangeDate) {
        _documentId = documentId;
        _documentChangeDate = documentChangeDate;
    }

    @Nonnull
    public DriveDocumentId getDocumentId() {
        return _documentId;
    }

    /**
     * @return when the document was changed
     */
    @Nonnull
    public DateTime getDocumentChangeDate() {
        return _documentChangeDate;
    }

    @Override
    public String toString() {
        // Prints as DriveDocumentUpdatedEvent{documentId=..., documentChangeDate=...}, with the
        // Joda DateTime in its ISO form.
        return MoreObjects.toStringHelper(this)
            .add("documentId", _documentId)
            .add("documentChangeDate", _documentChangeDate)
            .toString();
    }
}
