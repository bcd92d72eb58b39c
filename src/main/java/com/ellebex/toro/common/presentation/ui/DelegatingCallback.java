/*
 * Wraps an AsyncCallback so subclasses run handleSuccess on each success while results and
 * failures still reach the wrapped callback, before or after as the flag decides.
 */
package com.ellebex.toro.common.presentation.ui;

import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class DelegatingCallback<T> implements AsyncCallback<T> {

	private final AsyncCallback<T> _callback;
	private final boolean _callDelegateFirst;

	public DelegatingCallback(final AsyncCallback<T> callback) {
		this(callback, false);
	}

	public DelegatingCallback(final AsyncCallback<T> callback, final boolean callDelegateFirst) {
		_callback = callback;
		_callDelegateFirst = callDelegateFirst;
	}
	
	protected abstract void handleSuccess(T result);

	@Override
	public final void onSuccess(final T result) {
		
		if (_callDelegateFirst) {
			_callback.onSuccess(result);
		}
		
		try {
			handleSuccess(result);
		} catch (RuntimeException e) {
			_callback.onFailure(e);
			return;
		}
		
		if (!_callDelegateFirst) {
			_callback.onSuccess(result);
		}
	}

	@Override
	public final void onFailure(final Throwable caught) {
		_callback.onFailure(caught);
	}

}
