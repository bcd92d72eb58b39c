package de.braretix.onx.common.presentation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;

/**
 * Async Callback that ignores an incoming result and does not handle failure.
 *
 */
public class IgnoreResultAsyncCallback<T> implements AsyncCallback<T> {
    /**
     * Failures are silently swallowed; use only for calls whose outcome truly does not matter.
     */
    @Override
    public void onFailure(final Throwable caught) {
        // do nothing
    }

    @Override
    public void onSuccess(final T result) {
        //do nothing
    }

    @Nonnull
    public static <T> IgnoreResultAsyncCallback<T> newCallback() {
        return new IgnoreResultAsyncCallback<T>();
    }
}
