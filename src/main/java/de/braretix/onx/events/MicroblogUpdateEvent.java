/*
 * Update event for a microblog entry, keyed by a workstream message id; accept hands it to
 * visitWorkstream rather than a method named after microblogs. FROM_WORKSTREAM_MESSAGE_ID turns an
 * id into its event and null into null.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A microblog entry changed.
 */
@ParametersAreNonnullByDefault
public class MicroblogUpdateEvent extends UpdateEvent<WorkstreamMessageId> {

    /**
     * Creates the event for an id; null stays null.
     */
    public static final Function<WorkstreamMessageId, MicroblogUpdateEvent> FROM_WORKSTREAM_MESSAGE_ID = input -> input == null ? null : new MicroblogUpdateEvent(input);

    public MicroblogUpdateEvent(final WorkstreamMessageId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitWorkstream(this);
    }
}
