/*
 * Client event that carries one entity version model, declared non-null, to its listeners; the
 * reference is final and is only exposed through getVersion().
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import javax.annotation.Nonnull;

public class EntityVersionChangedEvent implements ClientEvent {
    private final EntityVersionClientModel _version;

    public EntityVersionChangedEvent(@Nonnull final EntityVersionClientModel version) {
        _version = version;
    }

    @Nonnull
    public EntityVersionClientModel getVersion() {
        return _version;
    }
}
