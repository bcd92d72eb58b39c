/*
 * Wraps a GWT RPC callback so that both outcomes run finishedHook first and then the matching
 * handler, and any RuntimeException thrown by a handler is logged instead of propagating. Failures
 * show an error popup by default, and successes must be handled by subclasses. The popup helper
 * and the logger come either from a client factory or from direct arguments, and either may be
 * null, in which case that reporting step is skipped.
 */
package com.ellebex.toro.common.presentation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.logging.client.ClientLogger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ErrorHandlingAsyncCallback<T> implements AsyncCallback<T>
{
	private final PopupHelper _popupHelper;
	private final ClientLogger _clientLogger;

	public ErrorHandlingAsyncCallback()
	{
		// Takes the popup helper and logger from the shared ClientFactoryImpl instance.
		this(ClientFactoryImpl.INSTANCE);
	}
	
	public ErrorHandlingAsyncCallback(@Nullable final PopupHelper popupHelper, @Nullable final ClientLogger clientLogger)
	{
		this._popupHelper = popupHelper;
		this._clientLogger = clientLogger;
	}
	
	public ErrorHandlingAsyncCallback(@Nonnull final ClientFactory clientFactory)
	{
		this(clientFactory.popupHelper(), clientFactory.clientLogger());
	}
	
	@Override
	public final void onFailure(final Throwable caught)
	{
		// The hook runs outside the try, so an exception thrown by the hook propagates and the
		// handler is not called.
		finishedHook();
		try
		{
			handleFailure(caught);
		} catch (RuntimeException e)
		{
			// With no logger, an exception from handleFailure is swallowed without any trace.
			logWithTrace("handleFailure", e);
		}
	}

	private void logWithTrace(final String s, final Throwable e)
	{
		if (_clientLogger != null)
		{
			_clientLogger.error(this, s + " threw a " + e.toString() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public final void onSuccess(final T result)
	{
		finishedHook();
		try
		{
			handleSuccess(result);
		} catch (RuntimeException e)
		{
			logWithTrace("handleSuccess", e);
		}
	}

	/**
	 * Called in case of a failure. As default implementation a popup is shown in this case. 
	 */
	public void handleFailure(final Throwable cause)
	{
		// A null popup helper makes the default failure handling a no-op.
		if (_popupHelper != null)
		{
			_popupHelper.showErrorPopup(cause);
		}
	}
	
	/**
	 * Called in case of a successful execution.
	 */
	public abstract void handleSuccess(T result);

	public void finishedHook()
	{
		// do nothing by default
	}
	
	/**
	 * Gives a Void callback that ignores results but still reports failures through the default
	 * popup.
	 */
	public static ErrorHandlingAsyncCallback<Void> emptyCallback()
	{
		return new ErrorHandlingAsyncCallback<Void>()
		{
			@Override
			public void handleSuccess(Void result)
			{
				// nothing to do
			}
		};
	}
	
}
