package de.braretix.onx.common.business.events;

/**
 * An event of the server, posted on the {@link JCEventBus} and received by the {@link ServerEventHandler}
 * methods annotated with Guava's {@code @Subscribe} that take its type.
 */
public interface ServerEvent {
}
