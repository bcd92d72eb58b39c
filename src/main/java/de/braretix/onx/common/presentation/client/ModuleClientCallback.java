/*
 * Asynchronous result contract with a success path and an unavailable path that carries the cause.
 */
package de.braretix.onx.common.presentation.client;

public interface ModuleClientCallback<T> {
    void onSuccess(T result);

    void onUnavailable(Throwable e);
}
