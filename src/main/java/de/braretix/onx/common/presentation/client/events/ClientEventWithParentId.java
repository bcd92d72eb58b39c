package de.braretix.onx.common.presentation.client.events;

import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;

/**
 * Interface for client events which are directly related to a parent model element.
 */
public interface ClientEventWithParentId extends ClientEvent {

    /**
     * May be null, so handlers must check it before using the parent id.
     */
    @CheckForNull
    GlobalId getParentId();

}
