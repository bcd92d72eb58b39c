/*
 * Immutable server event naming a whole batch of deleted drive documents, so one event covers many
 * deletions at once.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when drive documents were deleted.
 */
@ParametersAreNonnullByDefault
public class DriveDocumentsDeletedEvent implements ServerEvent {

    private final ImmutableSet<DriveDocumentId> _documentIds;

    public DriveDocumentsDeletedEvent(final ImmutableSet<DriveDocumentId> documentIds) {
        // copyOf keeps the field an immutable set. If the input is already an ImmutableSet, Guava
        // may reuse that instance, since it cannot change. An empty set gives an event with no
        // documents.
        _documentIds = ImmutableSet.copyOf(documentIds);
    }

    @Nonnull
    public ImmutableSet<DriveDocumentId> getDocumentIds() {
        return _documentIds;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("documentIds", _documentIds)
            .toString();
    }
}
