package de.braretix.gwt.requestcollect.shared;

import de.braretix.gwt.requestcollect.client.RequestAndCallback;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Result of one collected request; on the client it hands its outcome to the callback of the
 * request it answers.
 */
public abstract class RequestCollectorResult implements Serializable {

    /**
     * Subclasses travel through GWT RPC, so each keeps a no-argument constructor.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Calls onSuccess or onFailure of the callback of the given request.
     */
    public abstract void handleCallback(@Nonnull RequestAndCallback requestAndCallback);
}
