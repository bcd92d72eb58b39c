package de.braretix.onx.server;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.server.StaticSessionListener;

import de.braretix.onx.common.shared.util.Numbers;

import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Created eagerly so it registers itself as a session listener before any session is created.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class SessionTimeoutConfigurer implements HttpSessionListener, SuperopertyChangeListener
{
	/**
	 * 30 minutes in seconds: 1800.
	 */
	private static final int MINIMUM_SESSION_TIMEOUT = Numbers.longToInt(TimeUnit.MINUTES.toSeconds(30));

	private final Settings _settings;

	/**
	 * True iff there is a timeout for inactivity.
	 */
	private final boolean _hasTimeOut;

	/**
	 * The configured time out in seconds.
	 */
	private final int _sessionTimeout;

	/**
	 * An additional interval added to the session time out.
	 * This is in seconds and initialized as {@code 30 minutes}, but gets updated with the polling interval changes.
	 */
	private int _minimumSessionLifetimeSeconds;

	@Autowired
	public SessionTimeoutConfigurer(final @Value("${sessionTimeout}") int timeout,
									final Settings settings)
	{
		_settings = settings;
		_hasTimeOut = timeout > 0;
		// Converts minutes to seconds; for example, a timeout of 60 gives 3600.
		_sessionTimeout = Numbers.longToInt(TimeUnit.MINUTES.toSeconds(timeout));
		_minimumSessionLifetimeSeconds = MINIMUM_SESSION_TIMEOUT;
		// Registration happens in the constructor; sessions created before this bean exists keep
		// the container default.
		StaticSessionListener.addSessionListener(this);
	}

	@Override
	public void sessionCreated(final HttpSessionEvent event)
	{
		// A timeout of 0 or less disables expiry (-1). Otherwise, for example, 3600 + 1800 gives
		// 5400 seconds. Only newly created sessions are affected; existing sessions keep their
		// interval.
		int maxInactiveInterval = _hasTimeOut ? _sessionTimeout + _minimumSessionLifetimeSeconds : -1;
		event.getSession().setMaxInactiveInterval(maxInactiveInterval);
	}

	@Override
	public void sessionDestroyed(final HttpSessionEvent se)
	{
		// nothing to do
	}

	@Override
	public void superopertyChange(final SuperopertyChangeEvent event)
	{
		updatePollingInterval();
	}

	/**
	 * Updates the additional session lifetime from the client polling interval,
	 * falling back to {@link #MINIMUM_SESSION_TIMEOUT} if no positive interval is set.
	 */
	private void updatePollingInterval()
	{
		final int clientPollingInterval = _settings.getClientPollingInterval();
		// Any zero or negative interval falls back to 1800 seconds.
		_minimumSessionLifetimeSeconds = (clientPollingInterval > 0) ? clientPollingInterval : MINIMUM_SESSION_TIMEOUT;
	}

	/**
	 * Registered after construction so the settings property can notify this bean; the immediate
	 * update applies the current value, not just later changes.
	 */
	@PostConstruct
	public void addSuperopertyChangeListener()
	{
		_settings.getClientPollingIntervalProperty().addSuperopertyChangeListener(this);
		updatePollingInterval();
	}
}
