package de.braretix.gwt.user.client;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose GWT.create instance defers loading its concrete type: the generated
 * proxy creates the {@link ConcreteType} in a split point on first use and forwards every call to
 * it, queueing calls until the code is loaded.
 *
 * @param <T> the interface the proxy implements
 */
public interface AsyncProxy<T> {

    /**
     * The concrete type the proxy creates (with GWT.create) and forwards to.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface ConcreteType {
        /**
         * Must name a class GWT.create can build and that implements the proxied interface, since
         * every call is forwarded to it.
         */
        Class<?> value();
    }
}
