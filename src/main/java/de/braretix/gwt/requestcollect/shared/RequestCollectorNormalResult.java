/*
 * Holds the raw RPC response string of one collected call and, on the client, turns it into that
 * call's callback outcome. handleCallback first checks the prefix, then deserializes with the
 * stream reader of the call's own proxy, and ends in exactly one onSuccess or onFailure call.
 */
package de.braretix.gwt.requestcollect.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.InvocationException;
import com.google.gwt.user.client.rpc.SerializationException;

import de.braretix.gwt.requestcollect.client.RequestAndCallback;

import javax.annotation.Nonnull;

/**
 * The GWT RPC response payload of a call the service handled, either a return value ("//OK") or
 * a thrown exception ("//EX"), read with the reader of the original call.
 */
public class RequestCollectorNormalResult extends RequestCollectorResult {

    private static final long serialVersionUID = 1L;

    /**
     * Only these two prefixes are accepted, tested with startsWith; any other text, or null, is
     * reported as an InvocationException.
     */
    private static final String RETURN_VALUE_PREFIX = "//OK";
    private static final String THROWN_EXCEPTION_PREFIX = "//EX";

    private String _responseData;

    /**
     * For GWT serialization.
     */
    protected RequestCollectorNormalResult() {
    }

    public RequestCollectorNormalResult(@Nonnull final String responseData) {
        _responseData = responseData;
    }

    public String getResponseData() {
        return _responseData;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void handleCallback(@Nonnull final RequestAndCallback requestAndCallback) {
        // Callback and reader are raw because the return type of the original call is unknown
        // here.
        final AsyncCallback callback = requestAndCallback._callback;
        // an unknown payload is reported like RequestCallbackAdapter does for a direct call
        if (_responseData == null
                || !(_responseData.startsWith(RETURN_VALUE_PREFIX) || _responseData.startsWith(THROWN_EXCEPTION_PREFIX))) {
            // For a null payload the message reads "null from " followed by the request path.
            callback.onFailure(new InvocationException(_responseData + " from " + requestAndCallback._request.getPath()));
            return;
        }
        final Object result;
        try {
            if (_responseData.startsWith(RETURN_VALUE_PREFIX)) {
                // A return value goes through the response reader of the original call, which
                // knows its declared type. A thrown exception is read as a plain object and passed
                // on below as a Throwable.
                result = requestAndCallback._responseReader.read(requestAndCallback._proxy.createStreamReader(_responseData));
            } else {
                result = requestAndCallback._proxy.createStreamReader(_responseData).readObject();
            }
        } catch (final SerializationException e) {
            // A payload that cannot be read fails the callback and does not throw to the caller of
            // handleCallback.
            callback.onFailure(new IncompatibleRemoteServiceException("The response could not be deserialized", e));
            return;
        }
        // The prefix is tested again because result holds either kind of value.
        if (_responseData.startsWith(THROWN_EXCEPTION_PREFIX)) {
            callback.onFailure((Throwable) result);
        } else {
            callback.onSuccess(result);
        }
    }
}
