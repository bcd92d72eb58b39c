package de.braretix.onx.workstream.business;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageTypeVisitor;

import javax.annotation.Nonnull;

/**
 * Finds the {@link WorkstreamMessageHandler} for a message type.
 */
public interface WorkstreamHandlerForTypeService extends WorkstreamMessageTypeVisitor<WorkstreamMessageHandler<?>> {

    /**
     * @return the handler of the messages of the given type
     */
    @Nonnull
    WorkstreamMessageHandler<?> getHandler(@Nonnull WorkstreamMessageType type);
}
