package de.braretix.onx.common.presentation.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cache for exactly one value, which might not be available and has to be refreshed by calling
 * an asynch function .
 *
 * @param <T> the type of the cached value.
 */
public class OneValueCache<T> {
	public static interface CacheMissHandler<T> {
		public void getValue(AsyncCallback<T> callback);
	}

	private final CacheMissHandler<T> _cacheMissHandler;
	/**
	 * _gotValue, not a null check, marks a cached value, so null is a valid cached result.
	 */
	private T _value = null;
	private boolean _gotValue = false;
	private final List<AsyncCallback<T>> _requests = new ArrayList<AsyncCallback<T>>();
	private boolean _requestRunning = false;
	
	private final int _lifetimeInMillis;
	private final Timer _cacheResetter;

	/**
	 * Create a new cache
	 * 
	 * @param cacheMissHandler
	 *            will be called to fill the cache if it is empty. (and caches
	 *            automatically the result)
	 */
	public OneValueCache(CacheMissHandler<T> cacheMissHandler) {
		// A non-positive lifetime means the value never expires on its own.
		this(cacheMissHandler, -1);
	}

	public OneValueCache(CacheMissHandler<T> cacheMissHandler, int lifetimeInMillis) {
		_cacheMissHandler = cacheMissHandler;
		_lifetimeInMillis = lifetimeInMillis;
		_cacheResetter = new Timer() {
			@Override
			public void run() {
				clearValue();
			}
		};
	}

	/**
	 * Answers at once on a hit. On a miss the callback is queued, and only the first miss starts
	 * the handler, so concurrent callers share a single fetch.
	 */
	public void getValue(final AsyncCallback<T> callback) {
		if (_gotValue) {
			callback.onSuccess(_value);
		}
		else {
			_requests.add(callback);
			if (!_requestRunning) {
				_requestRunning = true;
				_cacheMissHandler.getValue(new AsyncCallback<T>() {
					@Override
					public void onFailure(final Throwable error) {
						// All queued callers get the failure; nothing is cached, so the next call
						// fetches again.
						for (AsyncCallback<T> request : _requests) {
							request.onFailure(error);
						}
						_requests.clear();
						_requestRunning = false;
					}

					@Override
					public void onSuccess(final T value) {
						_gotValue = true;
						_value = value;
						// The expiry timer starts when the value arrives, not when it was
						// requested.
						if (_lifetimeInMillis > 0) {
							_cacheResetter.schedule(_lifetimeInMillis);
						}
						for (AsyncCallback<T> request : _requests) {
							request.onSuccess(value);
						}
						_requests.clear();
						_requestRunning = false;
					}
				});
			}
		}
	}

	/**
	 * Also cancels the expiry timer. A fetch already running still fills the cache when it
	 * completes.
	 */
	public void clearValue() {
		_gotValue = false;
		_value = null;
		_cacheResetter.cancel();
	}

	public boolean isGotValue() {
		return _gotValue;
	}

	/**
	 * Wrap the given callback to clear the cache on success or failure and forward the results.
	 * @param callback the callback to forward every success/failure to the cache.
	 * @return a new callback to use which clears the cache on both success and failure.
	 */
	@Nonnull
	public <CT> AsyncCallback<CT> cacheDeletingCallback(
		@Nullable final AsyncCallback<CT> callback
	) {
		return new AsyncCallback<CT>() {
			@Override
			public void onFailure(Throwable caught) {
				clearValue();
				if (callback != null) {
					callback.onFailure(caught);
				}
			}

			@Override
			public void onSuccess(CT result) {
				clearValue();
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		};
	}
}
