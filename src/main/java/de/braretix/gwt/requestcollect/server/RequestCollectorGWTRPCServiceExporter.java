/*
 * Exports a remote service and handles its RPC payloads using serialization policy files loaded
 * from the classpath under "static". readContent stores the servlet context path in a
 * thread-local. The lazily created policy provider reads that value to check that the requested
 * module lies inside this web application. processCall decodes the payload, invokes the service
 * and encodes the response, and turns incompatible-service and RPC token errors into encoded
 * failure responses.
 */
package de.braretix.gwt.requestcollect.server;

import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.RpcTokenException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.SerializationPolicyProvider;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.gwtwidgets.server.spring.GWTRPCServiceExporter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

public class RequestCollectorGWTRPCServiceExporter extends GWTRPCServiceExporter {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(RequestCollectorGWTRPCServiceExporter.class);
    /**
     * Static, so every exporter instance shares it; it holds the context path from the most recent
     * readContent on the current thread, and processCall relies on that having happened.
     */
    private static final ThreadLocal<String> CONTEXT_PATH = new ThreadLocal<>();

    /**
     * Null until first use; being transient, it is null again after deserialization and is then
     * rebuilt on demand.
     */
    private transient SerializationPolicyProvider _serializationPolicyProvider = null;

    /**
     * Records the context path for this thread before the payload is read.
     */
    @Override
    protected String readContent(final HttpServletRequest request) throws ServletException, IOException {
        CONTEXT_PATH.set(request.getContextPath());
        return super.readContent(request);
    }

    @Override
    public String processCall(final String payload) throws SerializationException {
        checkPermutationStrongName();
        try {
            // Create an object to represent the request and decode the request
            // payload using the service's type signature.

            final RPCRequest rpcRequest = RPC.decodeRequest(payload, getService().getClass(), getOrCreateSerializationPolicy());

            // Hook run after decoding and before the service method is invoked.
            onAfterRequestDeserialized(rpcRequest);

            // Invoke the method and return the response payload
            return RPC.invokeAndEncodeResponse(getService(), rpcRequest.getMethod(), rpcRequest.getParameters(),
                        rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
        } catch (final IncompatibleRemoteServiceException ex) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("An IncompatibleRemoteServiceException was thrown while processing this call.", ex); //$NON-NLS-1$
            }

            // The method is passed as null because decoding may fail before any method is known;
            // the exception is still encoded as an RPC failure.
            return RPC.encodeResponseForFailure(null, ex);
        } catch (final RpcTokenException tokenException) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("An RpcTokenException was thrown while processing this call.", tokenException); //$NON-NLS-1$
            }

            return RPC.encodeResponseForFailure(null, tokenException);
        }
    }

    /**
     * Creates the provider on the first call and reuses it afterwards; the provider keeps loaded
     * policies by module base URL plus strong name.
     */
    @Nonnull
    private SerializationPolicyProvider getOrCreateSerializationPolicy() {
        if (_serializationPolicyProvider == null) {
            _serializationPolicyProvider = new JucoSerializationPolicyProvider() {

                // Reads the thread-local at each lookup, so each request is checked against its
                // own context path.
                @Override
                protected String getContextPath() {
                    return CONTEXT_PATH.get();
                }

                /**
                 * {@inheritDoc}
                 * @see de.braretix.gwt.requestcollect.server.JucoSerializationPolicyProvider#getSerializationPolicyInputStream(java.lang.String)
                 */
                @Override
                protected InputStream getSerializationPolicyInputStream(final String serializationPolicyFilePath) {
                    // The context-relative policy path is prefixed with "static" and resolved on
                    // the classpath, e.g. "/app/ABC.gwt.rpc" becomes "static/app/ABC.gwt.rpc".
                    try {
                        return new ClassPathResource("static" + serializationPolicyFilePath).getInputStream();
                    } catch (final IOException e) {
                        LOG.error(e.getMessage(), e);
                        // Returning null makes the provider log the missing file and fall back to
                        // the default policy, which it does not cache.
                        return null;
                    }
                }
            };
        }
        return _serializationPolicyProvider;
    }
}
