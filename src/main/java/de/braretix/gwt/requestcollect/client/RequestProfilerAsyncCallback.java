/*
 * Wraps an RPC callback so RequestProfiler sees each call. The node is created when the callback
 * is built, under whichever callback is running then; on return it reports the return, calls the
 * wrapped callback, and reports the finish.
 */
package de.braretix.gwt.requestcollect.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;

final class RequestProfilerAsyncCallback<T> implements AsyncCallback<T> {

    final RequestProfilerNode _node;
    private final AsyncCallback<T> _delegate;

    RequestProfilerAsyncCallback(
            @Nonnull final String methodName,
            @Nonnull final AsyncCallback<T> delegate) {
        this._delegate = delegate;
        // Must be constructed when the call is made, not when it returns, so the parent is the
        // callback that issued the call.
        this._node = RequestProfiler.INSTANCE.callbackCreated(methodName);
    }

    @Override
    public void onFailure(final Throwable caught) {
        RequestProfiler.INSTANCE.requestReturned(this, true);
        try {
            this._delegate.onFailure(caught);
        }
        finally {
            RequestProfiler.INSTANCE.callbackFinished(this);
        }
    }

    @Override
    public void onSuccess(final T result) {
        RequestProfiler.INSTANCE.requestReturned(this, false);
        try {
            this._delegate.onSuccess(result);
        }
        finally {
            RequestProfiler.INSTANCE.callbackFinished(this);
        }
    }
}
