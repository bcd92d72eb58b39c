/*
 * Server side of the request collector. It receives a batch of serialized RPC requests, sends each
 * one to the exporter registered for its path, and returns one result per request in the same
 * order. A failure in one request becomes an error result in that request's slot, while the other
 * requests still run. Exporters arrive through registerRemoteService, which GWTHandler calls with
 * the URL path before the root prefix is added.
 */
package de.braretix.gwt.requestcollect.server;

import com.google.common.collect.Maps;
import com.google.gwt.user.client.rpc.SerializationException;

import de.braretix.gwt.requestcollect.shared.RequestCollectorNormalResult;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRemoteService;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRequest;
import de.braretix.gwt.requestcollect.shared.RequestCollectorResult;
import de.braretix.gwt.requestcollect.shared.RequestCollectorSerializableExceptionResult;
import de.braretix.gwt.requestcollect.shared.RequestCollectorStatus500Result;

import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestCollectorRemoteServiceImpl implements RequestCollectorRemoteService, RequestCollectorRemoteServiceControl {

    private static final Logger LOG = LoggerFactory.getLogger(RequestCollectorRemoteServiceImpl.class);
    /**
     * Keyed by the URL path passed to registerRemoteService, without the root path prefix.
     */
    private final Map<String, RequestCollectorGWTRPCServiceExporter> _remoteServices = Maps.newConcurrentMap();

    @Override
    public RequestCollectorResult[] handleRequest(final RequestCollectorRequest[] requests) {
        // result[i] always answers requests[i]; an empty array gives an empty result, and a null
        // array throws NullPointerException.
        final RequestCollectorResult[] result = new RequestCollectorResult[requests.length];
        for (int i = 0; i < requests.length; i++) {
            result[i] = handleRequest(requests[i]);
        }
        return result;
    }

    @Nonnull
    private RequestCollectorResult handleRequest(final @Nonnull RequestCollectorRequest request) {
        final RequestCollectorGWTRPCServiceExporter serviceExporter = _remoteServices.get(request.getPath());
        // An unknown path gives a status-500 result instead of an exception, so the other requests
        // in the batch still run.
        if (serviceExporter == null) {
            final String error = "Request blocked: No Service for path \"" + request.getPath() + "\" defined";
            LOG.error(error);
            return new RequestCollectorStatus500Result(error);
        }
        try {
            // The request data is an ordinary GWT RPC payload, and the encoded response string is
            // wrapped unchanged.
            return new RequestCollectorNormalResult(serviceExporter.processCall(request.getRequestData()));
        } catch (final SerializationException e) {
            LOG.error("Request blocked by SerializetionException: " + e.getMessage(), e);
            return new RequestCollectorSerializableExceptionResult();
        } catch (final RuntimeException e) {
            LOG.error("Request blocked by an Exception: " + e.getMessage(), e);
            return new RequestCollectorStatus500Result("Request blocked by an Exception, see Server Error-Log");
        }
    }

    /**
     * {@inheritDoc}
     * @see de.braretix.gwt.requestcollect.server.RequestCollectorRemoteServiceControl#registerRemoteService(java.lang.String, de.braretix.gwt.requestcollect.server.RequestCollectorGWTRPCServiceExporter)
     */
    @Override
    public void registerRemoteService(final String urlPath, final RequestCollectorGWTRPCServiceExporter handler) {
        // the collector service itself cannot be called through the collector
        if (!(handler.getService() instanceof RequestCollectorRemoteService)) {
            // A later registration under the same path replaces the earlier exporter.
            _remoteServices.put(urlPath, handler);
        }
    }

}
