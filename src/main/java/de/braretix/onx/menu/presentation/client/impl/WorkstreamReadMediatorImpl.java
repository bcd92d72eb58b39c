/*
 * Batches read-status lookups for workstreams and pushes the answers to registered callbacks.
 * Callers register a callback per workstream id. The request bundler then asks the server about
 * all registered ids in one call, sending cached states for known ids and a set of the ids it
 * lacks. Once init enables polling, poll events re-trigger the bundler at a rate taken from the
 * server's reply. Results fill a bounded cache and are fanned out per id, and a
 * StopWorkstreamReadPolling failure detaches both the bundler and the poll listener.
 */
package de.braretix.onx.menu.presentation.client.impl;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.requestcollect.client.AbstractRequestBundler;
import de.braretix.gwt.requestcollect.client.RequestCollector;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.events.PollEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.client.WorkstreamReadMediator;
import de.braretix.onx.menu.presentation.shared.MenuRemoteServiceAsync;
import de.braretix.onx.menu.presentation.shared.model.FrontendWorkstreamReadEntries;
import de.braretix.onx.workstream.shared.model.StopWorkstreamReadPolling;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

public class WorkstreamReadMediatorImpl implements WorkstreamReadMediator
{
	/**
	 * Several callbacks may wait on the same workstream id; each one keeps its own entry until its
	 * registration handle removes it.
	 */
	private final ListMultimap<ItemId, AsyncCallback<Boolean>> _callbacks = ArrayListMultimap.create();
	/**
	 * Last known state per workstream, capped at 1000 entries; an evicted id simply lands in the
	 * missing set and is fetched again.
	 */
	private final Cache<ItemId, WorkstreamReadClientModel> _existingEntries = CacheBuilder.newBuilder()
																																												.maximumSize(1000)
																																												.build();

	/**
	 * Replaced by init; until then this default decides whether markWorkstreamRead contacts the
	 * server.
	 */
	private WorkstreamReadConfig _workstreamReadConfig = WorkstreamReadConfig.ENABLED;

	private final MenuRemoteServiceAsync _remoteService;

	private final AbstractRequestBundler _requestBundler = new AbstractRequestBundler()
	{
		@Override
		protected void bundleRequestInternal()
		{
			// With nothing registered there is nothing to ask about, so no server call is made.
			if (_callbacks.isEmpty())
			{
				return;
			}
			// Cached ids go to the server with their state and the rest as missing ids; e.g.
			// callbacks for A and B with only A cached send {A: state} and {B}.
			final ImmutableMap<ItemId, WorkstreamReadClientModel> existing =
				_existingEntries.getAllPresent(_callbacks.keySet());
			final ImmutableSet<ItemId> missing =
				ImmutableSet.copyOf(Sets.difference(_callbacks.keySet(), existing.keySet()));
			_remoteService.getWorkstreamReadEntries(
				existing,
				missing,
				new AsyncCallback<FrontendWorkstreamReadEntries>()
				{
					@Override
					public void onFailure(final Throwable caught)
					{
						// A failure still schedules the next poll one ratio after the last, so
						// polling keeps its rhythm.
						_nextPoll = _lastPoll + _pollRatio;
						if (caught instanceof StopWorkstreamReadPolling)
						{
							// Only this exception stops polling: the bundler and the poll listener
							// are both removed, so later poll events no longer trigger requests.
							RequestCollector.INSTANCE.unregisterBundler(_requestBundler);
							_eventManager.removeListener(PollEvent.class, _eventListener);
						}
						// Every waiting callback hears of the failure; a callback that throws is
						// logged, so the remaining callbacks still run.
						for (final AsyncCallback<Boolean> callback : _callbacks.values())
						{
							try
							{
								callback.onFailure(caught);
							}
							catch (final RuntimeException ex)
							{
								LoggingUtil.error(this, ex.toString(), ex);
							}
						}
					}

					@Override
					public void onSuccess(final FrontendWorkstreamReadEntries r)
					{
						// Clamped to at least 1; e.g. a server ratio of 3 after a poll at count 5
						// sets the next poll to 8, so events counting 6 and 7 are skipped.
						_pollRatio = Math.max(r.getPollRatio(), 1);
						_nextPoll = _lastPoll + _pollRatio;
						final ImmutableMap<ItemId, WorkstreamReadClientModel> results = r.getReadEntries();
						_existingEntries.putAll(results);
						for (final Map.Entry<ItemId, Collection<AsyncCallback<Boolean>>> callbacks : _callbacks
							.asMap()
							.entrySet())
						{
							final WorkstreamReadClientModel result = results.get(callbacks.getKey());
							final Iterable<AsyncCallback<Boolean>> cbs = callbacks.getValue();
							// An id the reply does not cover is reported as read, and so is one
							// whose model says it is read.
							success((result == null) || result.isRead(), cbs);
						}
					}
				});
		}
	};
	/**
	 * Poll scheduling in event counts: _lastPoll is the count that last triggered a request, and
	 * _nextPoll is the first count allowed to trigger the next one.
	 */
	private int _pollRatio = 1;
	private int _nextPoll = 0;
	private int _lastPoll = 0;
	private final EventListener<PollEvent> _eventListener = new EventListener<PollEvent>()
	{
		@Override
		public void handleEvent(final PollEvent event)
		{
			// Events below _nextPoll are ignored; a qualifying event records its count and
			// reserves the next slot before the bundler runs.
			if (event.getCount() >= _nextPoll)
			{
				_lastPoll = event.getCount();
				_nextPoll = _lastPoll + _pollRatio;
				_requestBundler.call();
			}
		}
	};
	private final EventManager _eventManager;

	public WorkstreamReadMediatorImpl(
		@Nonnull final MenuRemoteServiceAsync remoteService,
		@Nonnull final EventManager eventManager)
	{
		_remoteService = remoteService;
		_eventManager = eventManager;
	}

	@Override
	public void init(final WorkstreamReadConfig workstreamReadPollingActivated)
	{
		LoggingUtil.debug(this, "init WorkstreamReadMediator : " + workstreamReadPollingActivated);
		_workstreamReadConfig = workstreamReadPollingActivated;
		if (_workstreamReadConfig.isPollingEnabled())
		{
			RequestCollector.INSTANCE.registerBundler(_requestBundler);
			_eventManager.registerListener(PollEvent.class, _eventListener);
		}
	}

	@Override
	public HandlerRegistration register(final ItemId workstreamItemId, final AsyncCallback<Boolean> callback)
	{
		_callbacks.put(workstreamItemId, callback);
		// Asks the bundler to run now rather than waiting for a poll event, so a new callback can
		// get an answer.
		_requestBundler.call();
		// The returned handle removes only this id and callback pair; other callbacks for the same
		// workstream stay registered.
		return () -> _callbacks.remove(workstreamItemId, callback);
	}

	@Override
	public void markWorkstreamRead(final ItemId _id)
	{
		if (_workstreamReadConfig.isMarkReadEnabled())
		{
			_remoteService.markWorkstreamRead(_id, ErrorHandlingAsyncCallback.emptyCallback());
			// Local callbacks for this id get read = true at once, without waiting for the
			// server's reply, whose result is not used here.
			success(true, _callbacks.get(_id));
		}
	}

	/**
	 * Delivers one value to each callback and logs any RuntimeException, so one failing callback
	 * does not stop the others.
	 */
	private void success(final boolean read, @Nonnull final Iterable<AsyncCallback<Boolean>> callbacks)
	{
		for (final AsyncCallback<Boolean> callback : callbacks)
		{
			try
			{
				callback.onSuccess(read);
			}
			catch (final RuntimeException ex)
			{
				LoggingUtil.error(this, ex.toString(), ex);
			}
		}
	}
}
