package de.braretix.onx.workstream.business.impl;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.CheckForNull;

/**
 * Base of the {@link WorkstreamMessageHandler}s: messages are not aggregated unless a handler says
 * so.
 *
 * @param <T>
 *          the type of the messages
 */
public abstract class AbstractWorkstreamMessageHandler<T extends WorkstreamMessage> implements WorkstreamMessageHandler<T> {

    /**
     * Messages are not aggregated by default.
     */
    @Override
    public boolean isAggregatePossible() {
        return false;
    }

    /**
     * Messages are not aggregated by default, so the new message is always stored on its own.
     */
    @Override
    @CheckForNull
    public T aggregate(final T oldMessage, final T newMessage) {
        return null;
    }
}
