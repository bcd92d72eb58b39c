/*
 * Immutable server event that names a posting and the attachment item removed from it. Both ids
 * are fixed at construction and exposed only through getters, and toString lists them for logging.
 */
package de.braretix.onx.workstream.business.event;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An attachment was removed from a posting.
 */
@ParametersAreNonnullByDefault
public class MicroblogAttachmentDeletedEvent implements ServerEvent {

    /**
     * Identifies the posting that lost the attachment; it is paired with the attachment id rather
     * than holding the whole message.
     */
    private final WorkstreamMessageId _workstreamMessageId;

    private final ItemId _attachmentId;

    public MicroblogAttachmentDeletedEvent(final WorkstreamMessageId workstreamMessageId, final ItemId attachmentId) {
        _workstreamMessageId = workstreamMessageId;
        _attachmentId = attachmentId;
    }

    @Nonnull
    public WorkstreamMessageId getWorkstreamMessageId() {
        return _workstreamMessageId;
    }

    @Nonnull
    public ItemId getAttachmentId() {
        return _attachmentId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("workstreamMessageId", _workstreamMessageId)
                .add("attachmentId", _attachmentId)
                .toString();
    }
}
