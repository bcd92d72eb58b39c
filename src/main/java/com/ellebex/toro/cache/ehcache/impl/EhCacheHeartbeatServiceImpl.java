/*
 * Records, for each host key, when the HEART_BEAT cache last loaded a value, and judges the
 * configured peers alive from how fresh those timestamps are. In init a RepeatingThread is built
 * around run, and destroy cancels it. run invalidates the local host's key, so its next read
 * reloads the current time, then calls isAlive. isAlive reads the keys of every peer plus the
 * local one and fails if any timestamp is in the future or more than 30 seconds old. The volatile
 * _isCurrentlyAlive flag is shared between that thread and outside callers. It limits error
 * logging to the first failing check after a passing one.
 */
package com.ellebex.toro.cache.ehcache.impl;

import com.ellebex.toro.cache.ehcache.EhCacheHeartbeatService;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.ehcache.EhcacheClientConfiguration;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.kafka.client.RepeatingThread;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.curator.shaded.com.google.common.base.Strings;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EhCacheHeartbeatServiceImpl implements EhCacheHeartbeatService {

	private final static Logger LOG = LoggerFactory.getLogger(EhCacheHeartbeatServiceImpl.class);

	private final EhcacheClientConfiguration _configuration;

	private final EhcacheClient _client;
	/**
	 * The keys are "host:port" strings and the values are the DateTime at which the loader ran for
	 * that key.
	 */
	private final AbstractSingleLoadingCacheAccessor<?, String, DateTime> _heartbeatCache;

	private volatile RepeatingThread _thread;
	private volatile boolean _isCurrentlyAlive = true;

	@Autowired
	public EhCacheHeartbeatServiceImpl(final EhcacheClient client, final EhcacheClientConfiguration configuration) {
		_client = client;
		_configuration = configuration;
		_heartbeatCache = AbstractSingleLoadingCacheAccessor.create(_client, EhCacheHeartbeatCache.HEART_BEAT,
				k -> new DateTime(), Function.identity());
	}

	public enum EhCacheHeartbeatCache implements EhCacheName {

		HEART_BEAT;

		@Override
		public String getCacheName() {
			return name();
		}

		@Override
		public long getTimeToLiveSeconds() {
			// 10 × 365 + 3 = 3653 days, which is 315,619,200 seconds, so heartbeat entries do not
			// expire on their own and change only through invalidation and reload.
			return TimeUnit.DAYS.toSeconds(10 * 365 + 3);
		}

		@Override
		public int getPassThroughLimit() {
			return Integer.MAX_VALUE;
		}

	}

	@PostConstruct
	public void init() {
		_thread = new RepeatingThread(getClass().getSimpleName(), this::run);
	}

	@PreDestroy
	public void destroy() {
		if (_thread != null) {
			_thread.cancel();
		}
	}

	private void run() {
		try {
			// Dropping the local entry means the next lookup, including the one inside isAlive
			// five seconds later, reloads it with a fresh timestamp.
			_heartbeatCache.invalidateKey(getLocalCacheKey());
			Thread.sleep(TimeUnit.SECONDS.toMillis(5));
			isAlive();
			Thread.sleep(TimeUnit.SECONDS.toMillis(5));
		} catch (InterruptedException e) {
		}
	}

	@Override
	public boolean isAlive() {
		final ImmutableSet<String> peers = ImmutableSet.<String> builder() //
				.addAll(_configuration.getPeers()) //
				.add(getLocalCacheKey()) //
				.build();
		final ImmutableMap<String, DateTime> lastCacheMisses = _heartbeatCache.getMap(peers);
		final DateTime now = new DateTime();
		// This starts true, so the very first failure is logged, while consecutive failures are
		// logged only once.
		boolean logErrors = _isCurrentlyAlive;
		boolean alive = true;
		for (final String peer : peers) {
			// getMap must return a value for every requested key. A missing one throws
			// NullPointerException.
			final DateTime lastCacheMiss = Preconditions.checkNotNull(lastCacheMisses.get(peer));
			if (lastCacheMiss.isAfter(now)) {
				if (logErrors) {
					LOG.error("host {}: the last cache miss ({}) is the future (now {}), this should not happen", peer,
							lastCacheMiss, now);
				}
				alive = false;
			} else if (new Duration(lastCacheMiss, now).isLongerThan(Duration.standardSeconds(30))) {
				if (logErrors) {
					LOG.error("host {}: the last cache miss ({}) is too old (now {})", peer, lastCacheMiss, now);
				}
				alive = false;
			}
		}
		// Recovery is logged only when the previous check failed and this one passed.
		if (alive && !logErrors) {
			LOG.info("recovered from error state");
		}
		_isCurrentlyAlive = alive;
		return alive;
	}

	private String getLocalCacheKey() {
		final Integer port = _configuration.getPort();
		final String host = Strings.nullToEmpty(_configuration.getHost());
		// Host "a" with port 9000 gives "a:9000", with no port just "a", and with no host but port
		// 9000 ":9000". Peer entries must use this same form to be compared with the local key.
		return port != null ? (host + ":" + port) : host;
	}

}
