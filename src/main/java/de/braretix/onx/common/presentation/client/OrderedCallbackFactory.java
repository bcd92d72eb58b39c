/*
 * Wraps asynchronous callbacks so that responses cannot be delivered out of order. Each wrapper
 * gets a rising sequence number when it is created. Delivery updates the shared "latest executed"
 * counter. Any response older than, or equal to, one already delivered is dropped silently,
 * whether it reports success or failure.
 */
package de.braretix.onx.common.presentation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class OrderedCallbackFactory {
    
    /**
     * Sequence number of the newest callback whose result was passed on. It starts at 0, so the
     * first callback, numbered 1, is always accepted.
     */
    private int _latestExecutedCallback = 0;
    private int _callbackCount = 0;

    @Nonnull
    public <T> AsyncCallback<T> createCallback(
            final AsyncCallback<T> asyncCallback) {
        // Numbers start at 1 and grow with each call. The order of creation, not the order of
        // arrival, decides which responses win.
        _callbackCount++;
        return new OrderedCallback<T>(_callbackCount, asyncCallback);
    }

    @ParametersAreNonnullByDefault
    private class OrderedCallback<T> implements AsyncCallback<T> {
        
        private final int _callbackIndex;
        private final AsyncCallback<T> _wrappedCallback;

        
        public OrderedCallback(int callbackIndex, AsyncCallback<T> wrappedCallback) {
            _callbackIndex = callbackIndex;
            _wrappedCallback = wrappedCallback;
        }

        
        /**
         * Accepts a response only if it is newer than the last one delivered, and records it as
         * the latest. Example: callbacks 1, 2 and 3 are created and 3 answers first, so the
         * counter becomes 3. A late answer from 2 is then dropped, and so is a second answer from
         * 3.
         */
        private boolean isCallbackValid() {
            if (_latestExecutedCallback >= _callbackIndex) {
                return false;
            }
            _latestExecutedCallback = _callbackIndex;
            return true;
        }
        
        @Override
        public void onFailure(Throwable caught) {
            if (isCallbackValid()) {
                _wrappedCallback.onFailure(caught);
            }
        }

        @Override
        public void onSuccess(T result) {
            if (isCallbackValid()) {
                _wrappedCallback.onSuccess(result);
            }
        }
    }
}
