package de.braretix.onx.common.business.events;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * The event bus of the server: delivers posted {@link ServerEvent}s synchronously, in the posting
 * thread, to the {@code @Subscribe} methods of all {@link ServerEventHandler} beans (each bean is
 * registered when Spring has initialized it). A failing subscriber is logged and does not stop the
 * delivery to the others.
 */
@Component
public class JCEventBus implements BeanPostProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(JCEventBus.class);

    /**
     * Guava's EventBus calls this for an exception from a subscriber and then continues with the
     * remaining subscribers.
     */
    private final EventBus _eventBus = new EventBus(new SubscriberExceptionHandler() {
        @Override
        public void handleException(final Throwable exception, final SubscriberExceptionContext context) {
            LOG.error("Event handler " + context.getSubscriber().getClass().getName() + "." + context.getSubscriberMethod().getName()
                + " failed on " + context.getEvent(), exception);
        }
    });

    @Override
    public Object postProcessAfterInitialization(@Nonnull final Object bean, @Nonnull final String beanName) throws BeansException {
        // Called after Spring has initialized the bean, so subscribers are only registered once
        // fully set up.
        if (bean instanceof ServerEventHandler) {
            register((ServerEventHandler) bean);
        }
        // The bean is returned unchanged, so the registered instance is the one Spring hands out.
        return bean;
    }

    /**
     * Registers the {@code @Subscribe} methods of the handler.
     */
    public void register(@Nonnull final ServerEventHandler handler) {
        _eventBus.register(handler);
    }

    public void unregister(@Nonnull final ServerEventHandler handler) {
        _eventBus.unregister(handler);
    }

    /**
     * Delivers the event to its subscribers.
     */
    public void post(@Nonnull final ServerEvent event) {
        // Guava delivers synchronously in the calling thread; an event that no subscriber takes is
        // posted again wrapped in a DeadEvent.
        _eventBus.post(event);
    }

    /**
     * Delivers the events one after the other.
     */
    public void post(@Nonnull final Iterable<? extends ServerEvent> events) {
        // Each event reaches all its subscribers before the next one is posted.
        for (final ServerEvent event : events) {
            post(event);
        }
    }
}
