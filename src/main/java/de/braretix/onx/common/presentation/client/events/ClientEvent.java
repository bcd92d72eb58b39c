package de.braretix.onx.common.presentation.client.events;

/**
 * Marker interface to identify all client side events.
 */
public interface ClientEvent {
}
