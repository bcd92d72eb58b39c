package de.braretix.onx.workstream.business.impl;

import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

/**
 * Base of the {@link WorkstreamMessageHandler}s; messages are not aggregated unless a handler
 * overrides {@link WorkstreamMessageHandler#isAggregatePossible()} and
 * {@link WorkstreamMessageHandler#aggregate}.
 *
 * @param <T>
 *          the type of the messages
 */
public abstract class AbstractWorkstreamMessageHandler<T extends WorkstreamMessage> implements WorkstreamMessageHandler<T> {
}
