/*
 * Immutable client event carrying a count, which is also passed to the superclass constructor.
 */
package de.braretix.onx.common.presentation.client.events;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;

/**
 * Client event for polling.
 */
public class PollEvent extends AbstractImmutableEqualsObject implements ClientEvent {

    private final int _count;

    public PollEvent(final int count) {
        super(count);
        _count = count;
    }

    public int getCount() {
        return _count;
    }

}
