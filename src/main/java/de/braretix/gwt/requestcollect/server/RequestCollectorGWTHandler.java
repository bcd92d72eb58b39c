package de.braretix.gwt.requestcollect.server;

import javax.annotation.ParametersAreNonnullByDefault;

import org.gwtwidgets.server.spring.GWTHandler;
import org.springframework.beans.BeansException;

/**
 * Extends the GWTHandler to add some functionality:
 * - Remote Services will all be registered below the same root path.
 * - Remote Services exported by a RequestCollectorGWTRPCServiceExporter are also
 *   registered at the RequestCollectorRemoteServiceControl.
 *
 */
public class RequestCollectorGWTHandler extends GWTHandler {

    private final String _rootPath;
    private final RequestCollectorRemoteServiceControl _requestCollectorRemoteServiceControl;

    @ParametersAreNonnullByDefault
    public RequestCollectorGWTHandler(final String rpcRootPath, final RequestCollectorRemoteServiceControl remoteServiceControl) {
        _rootPath = rpcRootPath;
        _requestCollectorRemoteServiceControl = remoteServiceControl;
    }

    /**
     * The handler is mapped under the root path plus its own path, while the collector registry
     * keys it by the path without the root, which is the form collected requests carry.
     */
    @Override
    protected void registerHandler(final String urlPath, final Object handler) throws BeansException, IllegalStateException {
        super.registerHandler(_rootPath + urlPath, handler);
        if (handler instanceof RequestCollectorGWTRPCServiceExporter) {
            _requestCollectorRemoteServiceControl.registerRemoteService(urlPath, (RequestCollectorGWTRPCServiceExporter) handler);
        }
    }

}
