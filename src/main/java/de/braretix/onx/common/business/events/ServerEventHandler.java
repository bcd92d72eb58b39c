package de.braretix.onx.common.business.events;

/**
 * Marks a Spring bean that receives {@link ServerEvent}s: the {@link JCEventBus} registers every such
 * bean, and its methods annotated with Guava's {@code @Subscribe} get the events of their parameter
 * type.
 */
public interface ServerEventHandler {
}
