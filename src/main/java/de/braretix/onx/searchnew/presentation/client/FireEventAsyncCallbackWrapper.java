package de.braretix.onx.searchnew.presentation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.events.ClientEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is a callback-wrapper that first handles its callbacks to the wrapped callback, then it fires an event.
 * 
 * The event is only fired if the call was successful.
 */
public class FireEventAsyncCallbackWrapper<T> implements AsyncCallback<T> {

    private final ClientEvent _eventToFire;
    private final AsyncCallback<T> _callback;

    public FireEventAsyncCallbackWrapper(@Nonnull final ClientEvent eventToFire, @Nullable final AsyncCallback<T> callback) {
        _eventToFire = eventToFire;
        _callback = callback;
    }

    @Override
    public void onFailure(final Throwable caught) {
        // A null wrapped callback is allowed; failures are then dropped, and no event is fired on
        // failure.
        if (_callback != null) {
            _callback.onFailure(caught);
        }
    }

    @Override
    public void onSuccess(final T result) {
        // The wrapped callback runs first, so event handlers see state it has already updated.
        if (_callback != null) {
            _callback.onSuccess(result);
        }
        // Fired even when the wrapped callback is null.
        ClientFactoryImpl.INSTANCE.eventManager().handleEvent(this._eventToFire);
    }
}
