package de.braretix.onx.polling.presentation.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.requestcollect.client.IRequestBundler;
import de.braretix.gwt.requestcollect.client.RequestCollectorControl;
import de.braretix.gwt.user.client.TimerCallback;
import de.braretix.gwt.user.client.TimerControl;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.events.PollEvent;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.polling.presentation.shared.PollingRemoteServiceAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Regularly queries the {@link PollingRemoteServiceAsync polling service} to get an interval in which to poll for events from the server.
 * With this interval a timer is scheduled which serves no other purpose but to mark an interval for repeated pollings.
 */
@ParametersAreNonnullByDefault
public final class PollTimer {

	/**
	 * The duration which has to pass by after the last interval-query the next query is executed by the {@link #_bundler parasite callback}.<br>
	 * The actual polling (which also leads to retrieving the interval) is not performed by the bundler.
	 */
	private static final long LONG_DURATION_UNTIL_RECHECK = 60000;

	/**
	 * The server reports the interval in seconds. For example, 30 becomes a repeat period of 30000
	 * ms.
	 */
	private static final int MILLIS_PER_SECOND = 1000;
	@VisibleForTesting
	final AsyncCallback<Integer> _intervalCallback = new AsyncCallback<Integer>() {

		@Override
		public void onSuccess(final Integer result) {
			// Counts as a check even on failure, so a failing service is asked again only after
			// LONG_DURATION_UNTIL_RECHECK and not on every bundle.
			markIntervalUptodate();
			// A null result is read as 0, and 0 stops polling.
			int r = Numbers.intValue(result, 0);
			// Reschedules only on change, because rescheduling a repeating timer restarts its
			// period.
			if(_currentInterval != r) {
				_currentInterval = r;
				reschedule();
			}
		}

		@Override
		public void onFailure(final Throwable caught) {
			markIntervalUptodate();
		}
	};

	@VisibleForTesting
	final IRequestBundler _bundler = new IRequestBundler() {

		@Override
		public void bundleRequests() {
			// Asks after every timer tick, or once a minute while no timer runs. The initial
			// Long.MIN_VALUE makes the time test true, and the initial flag forces the first query
			// anyway.
			if(_checkInterval || (System.currentTimeMillis() >= _lastCheck + LONG_DURATION_UNTIL_RECHECK)) {
				_pollingRemoteService.getInterval(_intervalCallback);
				// Set when the request is sent, so bundles that run before the reply do not send a
				// duplicate request.
				markIntervalUptodate();
			}
			// Cleared whether or not a query went out; the next timer tick sets it again.
			_checkInterval = false;
		}
	};

	@VisibleForTesting
	final TimerCallback _timerCallback = new TimerCallback() {

		@Override
		public void run() {
			// Makes the next request bundle also refresh the interval, piggybacking on the poll
			// traffic.
			_checkInterval = true;
			_eventManager.handleEvent(new PollEvent(_count++));
		}
	};
	private final TimerControl _timer;
	private final RequestCollectorControl _requestCollector;
	private long _lastCheck = Long.MIN_VALUE;
	private int _count = 0;
	private int _currentInterval = 0;
	private boolean _checkInterval = true;

	private final EventManager _eventManager;

	private final PollingRemoteServiceAsync _pollingRemoteService;

	private PollTimer(final ClientFactory clientFactory) {
		_eventManager = clientFactory.eventManager();
		_pollingRemoteService = clientFactory.pollingClientFactory().pollingRemoteService();
		_requestCollector = clientFactory.requestCollector();
		_timer = clientFactory.timer(_timerCallback);

		_requestCollector.registerParasiteBundler(_bundler);
		// trigger initial interval poll
		_bundler.bundleRequests();
	}

	/**
	 * An interval of zero or less disables polling; the interval timer alone cannot restart it,
	 * only the minutely recheck.
	 */
	private void reschedule() {
		if(_currentInterval > 0) {
			_timer.scheduleRepeating(MILLIS_PER_SECOND * _currentInterval);
		} else {
			_timer.cancel();
		}
	}

	@Nonnull
	public static PollTimer start(final ClientFactory clientFactory) {
		return new PollTimer(clientFactory);
	}

	private void markIntervalUptodate() {
		_lastCheck = System.currentTimeMillis();
	}

}
