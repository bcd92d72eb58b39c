package de.braretix.gwt.requestcollect.shared;

import com.google.gwt.user.client.rpc.StatusCodeException;

import de.braretix.gwt.requestcollect.client.RequestAndCallback;

import javax.annotation.Nonnull;

/**
 * A collected request the server could not run; its callback fails as if the call itself had been
 * answered with HTTP status 500.
 */
public class RequestCollectorStatus500Result extends RequestCollectorResult {

    private static final long serialVersionUID = 1L;

    /**
     * Given to StatusCodeException, so handlers that check the status see 500.
     */
    public static final int STATUS_CODE = 500;

    private String _message;

    /**
     * For GWT serialization.
     */
    protected RequestCollectorStatus500Result() {
    }

    public RequestCollectorStatus500Result(@Nonnull final String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public void handleCallback(@Nonnull final RequestAndCallback requestAndCallback) {
        // The server message becomes the exception text; null when none was sent.
        requestAndCallback._callback.onFailure(new StatusCodeException(STATUS_CODE, _message));
    }
}
