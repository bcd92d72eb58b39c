package de.braretix.gwt.requestcollect.shared;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * One collected GWT RPC call: the service path below the RPC root (e.g. "/user") and the complete
 * RPC request payload.
 */
public class RequestCollectorRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Relative to the RPC root, e.g. "/user", so the server can find the service.
     */
    private String _path;
    /**
     * The RPC payload as the client built it, kept whole.
     */
    private String _requestData;

    /**
     * For GWT serialization.
     */
    protected RequestCollectorRequest() {
    }

    public RequestCollectorRequest(@Nonnull final String path, @Nonnull final String requestData) {
        _path = path;
        _requestData = requestData;
    }

    public String getPath() {
        return _path;
    }

    public String getRequestData() {
        return _requestData;
    }

    @Override
    public String toString() {
        // The payload is left out of the text.
        return "RequestCollectorRequest[" + _path + "]";
    }
}
