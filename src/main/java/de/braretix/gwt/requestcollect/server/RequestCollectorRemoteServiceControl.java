/*
 * Callback through which exporters are announced together with the URL path they serve.
 */
package de.braretix.gwt.requestcollect.server;

import javax.annotation.Nonnull;

public interface RequestCollectorRemoteServiceControl {

    void registerRemoteService(@Nonnull final String urlPath, @Nonnull final RequestCollectorGWTRPCServiceExporter handler);

}
