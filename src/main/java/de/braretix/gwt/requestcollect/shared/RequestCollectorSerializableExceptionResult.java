package de.braretix.gwt.requestcollect.shared;

import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;

import de.braretix.gwt.requestcollect.client.RequestAndCallback;

import javax.annotation.Nonnull;

/**
 * A collected request whose payload the server could not deserialize (usually an outdated
 * client); its callback fails with an {@link IncompatibleRemoteServiceException}, as a direct call
 * would.
 */
public class RequestCollectorSerializableExceptionResult extends RequestCollectorResult {

    private static final long serialVersionUID = 1L;

    /**
     * No state; the request path in the message comes from the client side.
     */
    public RequestCollectorSerializableExceptionResult() {
    }

    @Override
    public void handleCallback(@Nonnull final RequestAndCallback requestAndCallback) {
        // Only the path is named; the server sends no further detail.
        requestAndCallback._callback.onFailure(new IncompatibleRemoteServiceException(
                "The request " + requestAndCallback._request.getPath() + " could not be deserialized by the server"));
    }
}
