/*
 * Supplies the RPC exporter used for GWT services. Its exporter logs every unexpected failure
 * through SLF4J before handing it to the request-collecting base class.
 */
package de.braretix.onx.server;

import de.braretix.gwt.requestcollect.server.RequestCollectorGWTRPCServiceExporter;

import org.gwtwidgets.server.spring.RPCServiceExporter;
import org.gwtwidgets.server.spring.RPCServiceExporterFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("justConnectRPCServiceExporterFactory")
public class JustConnectRPCServiceExporterFactory implements RPCServiceExporterFactory
{
	private static final class JustConnectGWTRPCServiceExporter extends RequestCollectorGWTRPCServiceExporter
	{
		private static final long serialVersionUID = 1L;
		private static final Logger LOG = LoggerFactory.getLogger(JustConnectGWTRPCServiceExporter.class);

		@Override
		protected void doUnexpectedFailure(final Throwable e)
		{
			// Logging happens before the super call, so the error is recorded even if the base
			// handling throws.
			LOG.error(e.getMessage(), e);
			super.doUnexpectedFailure(e);
		}
	}

	@Override
	public RPCServiceExporter create()
	{
		return new JustConnectGWTRPCServiceExporter();
	}
}
