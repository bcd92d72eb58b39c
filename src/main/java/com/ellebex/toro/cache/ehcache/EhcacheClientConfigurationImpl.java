/*
 * Holds the ehcache RMI client settings taken from Spring properties: an optional host and port, a
 * comma-separated peer list, and the cache names gathered from every constant of a fixed list of
 * enum classes. The public constructor parses the raw property strings and chains through two
 * package-visible constructors, which tests can call directly with a parsed port, a peer list or
 * their own enum classes. Every value is computed once during construction, and the getters return
 * it unchanged.
 */
package com.ellebex.toro.cache.ehcache;

import com.ellebex.toro.cache.ehcache.impl.EhCacheHeartbeatServiceImpl;
import com.ellebex.toro.common.business.impl.LanguageServiceImpl;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.business.impl.AlbumServiceImpl;
import de.braretix.onx.calendar.business.impl.CalendarFeedReadWriteDataServiceImpl;
import de.braretix.onx.common.business.impl.HostPropertiesReadDataServiceImpl;
import de.braretix.onx.container.business.EntityMemberServiceEhCacheName;
import de.braretix.onx.container.business.impl.EntityMemberReadWriteDataServiceImpl;
import de.braretix.onx.container.business.impl.EntityStatusReadWriteDataServiceImpl;
import de.braretix.onx.container.business.impl.EntityVersionReadWriteDataServiceImpl;
import de.braretix.onx.design.business.impl.ThemeReadWriteDataServiceImpl;
import de.braretix.onx.integration.business.impl.PersonExternalIdReadWriteDataServiceImpl;
import de.braretix.onx.like.business.impl.LikeReadWriteDataServiceImpl;
import de.braretix.onx.person.business.FriendServiceCacheName;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.profile.business.impl.ProfileReadWriteDataServiceImpl;
import de.braretix.onx.security.oauth.business.impl.OAuthClientReadWriteDataServiceImpl;
import de.braretix.onx.security.oauth.business.impl.OAuthTokenReadWriteDataServiceImpl;
import de.braretix.onx.workstream.business.impl.WorkstreamDataServiceImpl;
import de.braretix.onx.workstream.business.impl.WorkstreamReadDataServiceImpl;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class EhcacheClientConfigurationImpl implements EhcacheClientConfiguration {

	private final Integer _port;
	private final ImmutableSet<String> _peers;
	private final ImmutableSet<EhCacheName> _cacheNames;
	private final String _host;

	@Autowired
	public EhcacheClientConfigurationImpl(@Nullable @Value("${ehcache.rmi.host}") final String host,
			@Nullable @Value("${ehcache.rmi.port}") final String port,
			@Nonnull @Value("${ehcache.rmi.peers}") final String peers) {
		// A non-numeric port such as "80a" makes parsePort throw NumberFormatException, so
		// construction fails. A blank or missing port becomes null.
		this(host, parsePort(port), peers, ehcaches);
	}

	@VisibleForTesting
	EhcacheClientConfigurationImpl(@Nullable final String host, @Nullable final Integer port, final String peers,
			final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		// Splits the raw peer string before handing off to the constructor that stores the fields.
		this(host, port, extractPeers(peers), cacheClasses);
	}

	@VisibleForTesting
	EhcacheClientConfigurationImpl(@Nullable final String host, @Nullable final Integer port,
			@Nonnull final Iterable<String> peers, final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		_port = port;
		// Copying into an ImmutableSet drops duplicate peers and keeps first-occurrence order, so
		// "a,b,a" is stored as [a, b].
		_peers = ImmutableSet.copyOf(peers);
		_cacheNames = build(cacheClasses);
		// The host is trimmed, but peers are not: " h1 " becomes "h1" and a blank host becomes
		// null.
		_host = StringUtils.trimToNull(host);
	}

	@CheckForNull
	private static Integer parsePort(@Nullable final String port) {
		// isBlank also covers whitespace-only values such as "  ", which would otherwise fail in
		// Integer.valueOf.
		if (StringUtils.isBlank(port)) {
			return null;
		}
		return Integer.valueOf(port);
	}

	private static Iterable<String> extractPeers(final String peers) {
		// Empty pieces are skipped but nothing is trimmed, so "a,,b," yields [a, b] and "a, b"
		// yields "a" and " b". An empty property yields no peers.
		return Splitter.on(',').omitEmptyStrings().split(peers);
	}

	@Nonnull
	private static ImmutableSet<EhCacheName> build(
			final Iterable<? extends Class<? extends EhCacheName>> cacheClasses) {
		final ImmutableSet.Builder<EhCacheName> resultBuilder = ImmutableSet.builder();
		for (final Class<? extends EhCacheName> cacheClass : cacheClasses) {
			// Each class must be an enum, because its constants are added as varargs. A constant
			// listed under two classes collapses to one entry in the set.
			resultBuilder.add(cacheClass.getEnumConstants());
		}
		return resultBuilder.build();
	}

	@Override
	public Integer getPort() {
		return _port;
	}

	@Override
	public ImmutableSet<String> getPeers() {
		return _peers;
	}

	@Override
	public Iterable<? extends EhCacheName> getCacheNames() {
		return _cacheNames;
	}

	@Override
	public String getHost() {
		return _host;
	}

	/**
	 * This static field is initialized when the class loads, before any constructor runs, so the
	 * public constructor can pass it to this(...) even though it is declared further down.
	 */
	private static final ImmutableSet<Class<? extends EhCacheName>> ehcaches;

	static {
		// The expected size only sets the builder's initial capacity. The number of classes
		// actually added does not depend on it.
		final ImmutableSet.Builder<Class<? extends EhCacheName>> objectBuilder = ImmutableSet.builderWithExpectedSize(23);
		ehcaches = objectBuilder.add(//
				PersonServiceEhCacheName.class, //
				FriendServiceCacheName.class, //
				EntityMemberServiceEhCacheName.class, //
				PersonExternalIdReadWriteDataServiceImpl.PersonExternalIdServiceEhCacheName.class, //
				EntityMemberReadWriteDataServiceImpl.EntityMemberEhCacheName.class, //
				AlbumServiceImpl.AlbumServiceCacheName.class, //
				LanguageServiceImpl.LanguageServiceCacheName.class, //
				EntityStatusReadWriteDataServiceImpl.EntityStatusEhCacheName.class, //
				EntityVersionReadWriteDataServiceImpl.EntityVersionEhCacheName.class, //
				ThemeReadWriteDataServiceImpl.ThemeEhCacheNames.class, //
				WorkstreamDataServiceImpl.WorkstreamEhcacheName.class, //
				WorkstreamReadDataServiceImpl.WorkstreamReadEhcacheName.class, //
				OAuthClientReadWriteDataServiceImpl.OAuthClientEhCacheName.class, //
				OAuthTokenReadWriteDataServiceImpl.OAuthTokenEhCacheName.class, //
				LikeReadWriteDataServiceImpl.LikeServiceEhCacheName.class, //
				CalendarFeedReadWriteDataServiceImpl.CalendarFeedServiceEhCacheName.class, //
				ProfileReadWriteDataServiceImpl.ProfileServiceEhCacheName.class, //
				HostPropertiesReadDataServiceImpl.HostPropertiesEhCacheName.class, //
				EhCacheHeartbeatServiceImpl.EhCacheHeartbeatCache.class //
		).build();
	}

}
