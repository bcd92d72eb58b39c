/*
 * Groups a proxy, a collected request, its response reader and the caller's callback as four
 * public final fields. All four are set once in the constructor, so an entry never changes after
 * it is built.
 */
package de.braretix.gwt.requestcollect.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.impl.RemoteServiceProxy;
import com.google.gwt.user.client.rpc.impl.RequestCallbackAdapter;

import de.braretix.gwt.requestcollect.shared.RequestCollectorRequest;

import javax.annotation.Nonnull;

/**
 * Internal class bundling a {@link RequestCollectorRequest} with its callback.
 */
public class RequestAndCallback {

    /**
     * A request.
     */
    public final RequestCollectorRequest _request;

    /**
     * Request callback.
     */
    public final AsyncCallback<?> _callback;

    /**
     * Internal.
     */
    public final RequestCallbackAdapter.ResponseReader _responseReader;

    /**
     * Internal.
     */
    public final RemoteServiceProxy _proxy;

    /**
     * Package-private, so only classes in this package can create entries.
     */
    RequestAndCallback(@Nonnull final RemoteServiceProxy proxy,
                       @Nonnull final RequestCollectorRequest request,
                       @Nonnull final RequestCallbackAdapter.ResponseReader responseReader,
                       @Nonnull final AsyncCallback<?> callback) {
        _proxy = proxy;
        _request = request;
        _responseReader = responseReader;
        _callback = callback;
    }

}
