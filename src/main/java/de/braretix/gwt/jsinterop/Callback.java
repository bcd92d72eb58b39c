package de.braretix.gwt.jsinterop;

import javax.annotation.Nullable;

import jsinterop.annotations.JsFunction;

/**
 * Callback for JavaScript consumer.
 */
@FunctionalInterface
@JsFunction
public interface Callback<T> {
    /**
     * Will be called with the result.
     *
     * @param result
     *          the result, may be {@code null}.
     */
    void call(@Nullable final T result);
}
