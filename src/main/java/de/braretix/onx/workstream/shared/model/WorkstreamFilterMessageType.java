package de.braretix.onx.workstream.shared.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * A kind of messages a workstream filter can select: a single message type or a group of them.
 */
public interface WorkstreamFilterMessageType {

    /**
     * Maps a filter message type to its message types.
     */
    Function<WorkstreamFilterMessageType, ImmutableSet<WorkstreamMessageType>> GET_MESSAGE_TYPES = new Function<WorkstreamFilterMessageType, ImmutableSet<WorkstreamMessageType>>() {
        @Override
        public ImmutableSet<WorkstreamMessageType> apply(final WorkstreamFilterMessageType input) {
            // Lets a collection of filter message types be expanded with Guava's transform into
            // their message types; input must not be null.
            return input.getMessageTypes();
        }
    };

    /**
     * @return the message types this filter message type stands for
     */
    @Nonnull
    ImmutableSet<WorkstreamMessageType> getMessageTypes();
}
