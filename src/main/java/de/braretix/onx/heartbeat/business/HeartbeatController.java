/*
 * Runs health checks against the services this server depends on and reports the combined result,
 * either as plain text or as a JSON body. Both endpoints call getHealthStatus, which runs each
 * check in turn and feeds its OK/ERROR into a StatusBuilder. A single ERROR makes the whole result
 * fail with HTTP 500. Most checks catch the exceptions their service raises, log them through
 * handleException and return ERROR. The LDAP, import and authentication checks run only when their
 * service was injected or the Settings flags enable them.
 */
package de.braretix.onx.heartbeat.business;

import static de.braretix.onx.heartbeat.business.HeartbeatController.Status.ERROR;
import static de.braretix.onx.heartbeat.business.HeartbeatController.Status.OK;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.ehcache.EhCacheHeartbeatService;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.google.common.collect.Maps;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.heartbeat.integration.persistence.HeartbeatDAO;
import de.braretix.onx.migration.business.JustImportApiConnector;
import de.braretix.onx.monitoring.business.LdapMonitoringService;
import de.braretix.onx.monitoring.business.model.LdapConnectionError;
import de.braretix.onx.monitoring.business.model.LdapNotConfiguredException;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.permission.client.rest.PermissionRequestConnector;
import de.braretix.session.RedisHealthService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller to be called when checking heartbeat status.
 */
@Controller
@ParametersAreNonnullByDefault
public class HeartbeatController
{
	/**
	 * Written to only by handleException, which logs each caught failure with its stack trace.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(HeartbeatController.class);

	/**
	 * Result of a single check; any ERROR added to a StatusBuilder fails the whole heartbeat.
	 */
	public enum Status
	{
		OK, ERROR
	}

	private final HeartbeatDAO _heartbeatDao;
	private final MemcachedClientCache _memcachedClient;
	private final EhCacheHeartbeatService _ehCacheHeartbeatService;
	private final SolrClient _readSolrServer;
	private final SolrClient _writeSolrServer;
	private final Settings _settings;
	private final PermissionRequestConnector _permissionRequestConnector;
	/**
	 * Empty when no import connector bean exists; testJustImport runs only when the import setting
	 * is on.
	 */
	private final Optional<JustImportApiConnector> _justImportApiConnector;
	private final StorageServerHelper _storageServerHelper;
	private final AuthenticationInternalApiConnector _authenticationApiConnector;
	private final RedisHealthService _redisHealthService;
	private final JucoServerVersionService _jucoServerVersionService;
	private final LdapMonitoringService _ldapMonitoringService;

	/**
	 * Constructor
	 *
	 * @param heartbeatDao
	 *          Used heartbeat data access object.
	 * @param memcachedClient
	 *          Used memcacheClient
	 */
	@Autowired
	public HeartbeatController(final HeartbeatDAO heartbeatDao, final MemcachedClientCache memcachedClient,
			final EhCacheHeartbeatService ehCacheHeartbeatService, @Qualifier("readSolrServer") final SolrClient readSolrServer,
			@Qualifier("writeSolrServer") final SolrClient writeSolrServer, final Settings settings,
			final PermissionRequestConnector permissionRequestConnector, final Optional<JustImportApiConnector> justImportApiConnector,
			final StorageServerHelper storageServerHelper, final AuthenticationInternalApiConnector authenticationApiConnector,
			final Optional<RedisHealthService> redisHealthService, final JucoServerVersionService jucoServerVersionService,
			@Nullable final LdapMonitoringService ldapMonitoringService)
	{
		_heartbeatDao = heartbeatDao;
		_memcachedClient = memcachedClient;
		_ehCacheHeartbeatService = ehCacheHeartbeatService;
		_readSolrServer = readSolrServer;
		_writeSolrServer = writeSolrServer;
		_settings = settings;
		_permissionRequestConnector = permissionRequestConnector;
		_justImportApiConnector = justImportApiConnector;
		_storageServerHelper = storageServerHelper;
		_authenticationApiConnector = authenticationApiConnector;
		_jucoServerVersionService = jucoServerVersionService;
		// An absent Redis bean arrives as an empty Optional and is stored as null here.
		_redisHealthService = redisHealthService.orElse(null);
		_ldapMonitoringService = ldapMonitoringService;
	}

	/**
	 * Controller handler.
	 *
	 * @param request
	 *          the current http request
	 * @param response
	 *          response data
	 * @throws IOException
	 */
	@RequestMapping(value = "/rest/heartbeat", method = {RequestMethod.GET, RequestMethod.HEAD})
	public void getHeartBeat(final HttpServletRequest request, final HttpServletResponse response) throws IOException
	{
		// The content type and Allow header are set before the method check, so both the 405 reply
		// and the normal reply carry them.
		response.setContentType("text/plain");
		response.addHeader("Allow", "GET, HEAD");
		// Any method other than GET or HEAD gets a 405 reply with a short text body.
		if (!"GET".equals(request.getMethod()) && !"HEAD".equals(request.getMethod()))
		{
			response.getOutputStream().print("Method not allowed");
			response.setStatus(405);
			return;
		}

		final StatusBuilder result = getHealthStatus();
      // The body has one "service:STATUS" line per check. For example,
      // "database:OK\nsolr:ERROR\n…" is sent with status 500, because one check failed.
      response.getOutputStream().print(result._resultBuilder.toString());
      response.setStatus(result._ok ? 200 : 500);
	}

	@Nonnull
	private StatusBuilder getHealthStatus()
	{
		// The order of these calls fixes the order of lines in the text body; each check runs even
		// after an earlier one failed.
		final StatusBuilder result = new StatusBuilder() //
				.addStatus("database", testDatabase()) //
				.addStatus("cache", testMemcached()) //
				.addStatus("ehcache", testEhcache())
				.addStatus("solr", testSolr()) //
				.addStatus("storage", testStorage()) //
				.addStatus("redis", testRedis())
				.addStatus("permission", testPermission())
				.addStatus("updateProcesses", testUpdateProcesses())
		;
		// The LDAP check is added only when a monitoring service was injected.
		if (_ldapMonitoringService != null)
		{
			result.addStatus("ldapConnection", testLDAPConnection());
		}
		// The just-import and authentication checks are added only when their features are
		// switched on in Settings.
		if (_settings.isImportUserGroupsEnabled())
		{
			result.addStatus("just-import", testJustImport());
		}
		if (_settings.isAdfsEnabled())
		{
			result.addStatus("authentication", testAuthentication());
		}
		return result;
	}

	@RequestMapping(value = "/rest/heartbeat/json", method = {RequestMethod.GET, RequestMethod.HEAD}, produces = "application/json")
	public ResponseEntity<Map<String, Object>> health()
	{
		StatusBuilder result = getHealthStatus();
		// Produces {"status":"UP"|"DOWN","components":{"database":"OK",…}}. "UP" requires every
		// added check to be OK.
		Map<String, Object> resultMap = Map.of(
		    "status", result._httpStatus == HttpStatus.OK ? "UP" : "DOWN",
		    "components", Map.copyOf(result._statusMap));
		// The HTTP status is 200 or 500, matching the UP/DOWN value in the body.
		return ResponseEntity.status(result._httpStatus).body(resultMap);
	}
	@Nonnull
	private Status testStorage()
	{
		try
		{
			_storageServerHelper.checkHealth();
			return OK;
		}
		catch (final RuntimeException e)
		{
			return handleException("error checking storage", e);
		}
	}

	/**
	 * Builds the text and map views of the results together. _ok and _httpStatus start successful
	 * and switch on the first ERROR. Nothing sets them back, so a later OK cannot undo a failure.
	 */
	@ParametersAreNonnullByDefault
	private static final class StatusBuilder
	{
		private final StringBuilder _resultBuilder = new StringBuilder();
		private final Map<String, Object> _statusMap = Maps.newHashMap();
		private boolean _ok = true;
		private HttpStatus _httpStatus = HttpStatus.OK;

		@Nonnull
		StatusBuilder addStatus(final String service, final Status status)
		{
			_resultBuilder.append(service).append(":").append(status.name()).append("\n");
			// A repeated service name would overwrite its map entry but add a second text line;
			// the names used in getHealthStatus are all distinct.
			_statusMap.put(service, status.name());
			// Only ERROR changes the overall state; OK falls through to the empty default branch.
			switch (status)
			{
				case ERROR:
					_ok = false;
					_httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
					break;

				default:
					// nothing
			}
			return this;
		}
	}

	@Nonnull
	private Status testEhcache()
	{
		try
		{
			// A false from isAlive yields ERROR without a log entry; only a thrown
			// RuntimeException is logged.
			return _ehCacheHeartbeatService.isAlive() ? OK : ERROR;
		}
		catch (final RuntimeException e)
		{
			return handleException("error checking ehcache", e);
		}
	}

	@Nonnull
	private Status testDatabase()
	{
		try
		{
			// The query's result is ignored; the check only tests whether the DAO call throws.
			_heartbeatDao.selectNow();
		}
		catch (final SQLException e)
		{
			return handleException("Heartbeat DAO request failed on SQL level", e);
		}
		catch (final DAOException e)
		{
			return handleException("Heartbeat DAO request failed on DAO level", e);
		}
		return OK;
	}

	@Nonnull
	private Status testUpdateProcesses()
	{
		try
		{
			// Returns ERROR when the service reports false. Any exception, checked or unchecked,
			// is logged and also mapped to ERROR.
			return _jucoServerVersionService.getAllUpdateProcessesFinished() ? OK : ERROR;
		}
		catch (final Exception e)
		{
			return handleException("Heartbeat update processes failed", e);
		}
	}

	@Nonnull
	private Status testMemcached()
	{
		try
		{
			// Only the three checked exceptions below are mapped to ERROR; returning normally
			// means the cache is considered OK.
			_memcachedClient.testCache();
		}
		catch (final InterruptedException e)
		{
			return handleException("Heartbeat cache request failed due to thread interruption", e);
		}
		catch (final ExecutionException e)
		{
			return handleException("Heartbeat cache request failed due to execution", e);
		}
		catch (final TimeoutException e)
		{
			return handleException("Heartbeat cache request failed due to timeout", e);
		}
		return OK;
	}

	@Nonnull
	private Status testSolr()
	{
		try
		{
			// Both the read and the write client must answer. If the read ping throws, the write
			// client is not pinged.
			_readSolrServer.ping();
			_writeSolrServer.ping();
			return OK;
		}
		catch (SolrServerException | IOException e)
		{
			return handleException("Heartbeat Solr request failed", e);
		}
	}

	/**
	 * Always returns ERROR, so every catch block can return its result directly after logging.
	 */
	@Nonnull
	private Status handleException(final String message, final Exception e)
	{
		LOG.error(message, e);
		return ERROR;
	}

	@Nonnull
	private Status testPermission()
	{
		// Unlike the other checks, this has no try block, so anything heartbeat() throws leaves
		// getHealthStatus.
		return _permissionRequestConnector.heartbeat() ? OK : ERROR;
	}

	@Nonnull
	private Status testAuthentication()
	{
		try
		{
			_authenticationApiConnector.checkHealth();
			return OK;
		}
		catch (final RuntimeException e)
		{
			return handleException("Health check for just-authentication failed", e);
		}
	}

	@Nonnull
	private Status testJustImport()
	{
		try
		{
			// When no import connector was injected, orElseThrow raises a ServiceException inside
			// the try, and checkHealth is not reached.
			_justImportApiConnector.orElseThrow(() -> new ServiceException("Import api connector not configured")).checkHealth();
			return OK;
		}
		catch (final RuntimeException e)
		{
			return handleException("Health check for just-import failed", e);
		}
	}

	@Nonnull
	private Status testRedis()
	{
		try
		{
			_redisHealthService.checkHealth();
			return OK;
		}
		catch (DataAccessException | RedisHealthService.RedisHealthException e)
		{
			return handleException("Health check for Redis failed", e);
		}
	}

	@Nonnull
	private Status testLDAPConnection()
	{
		try
		{
			// An empty list means OK. Any reported connection error falls through to the ERROR
			// return below without being logged.
			final List<LdapConnectionError> errors = _ldapMonitoringService.checkLdapConnection();
			if (errors.isEmpty())
			{
				return OK;
			}
		}
		catch (LdapNotConfiguredException e)
		{
			// IF LDAP is not configured we return OK because we cannot know whether the connection works
			return OK;
		}
		return ERROR;
	}
}
