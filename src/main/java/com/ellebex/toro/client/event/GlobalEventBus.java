/*
 * Java-side wrapper over a JavaScript event bus object found at $wnd.kurabiteGlobalBus, through
 * which GWT code and other scripts on the page exchange named events. Events travel as the names
 * of GlobalEvent constants, so renaming a constant changes the name seen on the bus. Incoming
 * events are routed through the static callHandler, which maps the name back to a constant before
 * calling the Java handler. Payloads are plain JavaScript objects built with EventPayload.
 */
package com.ellebex.toro.client.event;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.onx.common.presentation.client.model.JsDataObject;

import jsinterop.annotations.JsFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class GlobalEventBus extends JavaScriptObject
{

	/**
	 * Constant names are sent verbatim as event names; a delivered name matching no constant is
	 * logged and dropped in callHandler.
	 */
	public static enum GlobalEvent
	{
		RESET_THEMES_EVENT, TOGGLE_JUST_CONTEXT_SEARCH_EVENT, STORE_MOST_RECENT_HASH_FOR_APP, START_CHAT_WITH_PERSON_EVENT, RENDER_WIKI_EDIT_LINK, DEACTIVATE_WIKI_EDIT_LINK, ACTIVATE_WIKI_EDIT_LINK, REMOVE_WIKI_EDIT_LINK, LOCK_WIKI_EDIT_LINK, OPEN_VERSION_RELEASE_REQUEST_POPUP, OPEN_VERSION_RELEASE_REQUEST_DECLINED_POPUP, OPEN_VERSION_RELEASE_REQUEST_ACCEPTED_POPUP, ADJUST_ENTITY_SCROLL_POSITION, ITEM_UPDATED_EVENT;
	}

	@JsFunction
	public static interface Callback
	{
		void call();
	}

	public static interface GlobalEventHandler
	{
		void handleEvent(GlobalEvent event, JavaScriptObject data);
	}

	/**
	 * Overlay types get their instances from JavaScript, so the constructor stays protected and
	 * empty.
	 */
	protected GlobalEventBus()
	{
	}

	/**
	 * Returns the object the JavaScript bus hands back for this subscription, the same type
	 * removeEventHandler takes as its handle.
	 */
	@Nonnull
	public final JavaScriptObject addEventHandler(final GlobalEvent event, final GlobalEventHandler handler)
	{
		return this.addEventHandler(event.name(), handler);
	}

	public final void removeEventHandler(
		final GlobalEvent event, final JavaScriptObject handlerInstance)
	{
		this.removeEventHandler(event.name(), handlerInstance);
	}

	/**
	 * Wraps the Java handler in a JavaScript function, so the bus calls back into callHandler with
	 * the raw event name and payload.
	 */
	@Nonnull
	private native JavaScriptObject addEventHandler(String eventName, GlobalEventHandler handler) /*-{
		var context = this;
		return $wnd.kurabiteGlobalBus.addEventHandler(eventName, function(event, data) {
			@com.ellebex.toro.client.event.GlobalEventBus::callHandler(Lcom/ellebex/toro/client/event/GlobalEventBus$GlobalEventHandler;Ljava/lang/String;Lcom/ellebex/toro/client/event/GlobalEventBus$EventPayload;)(handler, event, data);
		});
	}-*/;

	private native void removeEventHandler(String eventName, JavaScriptObject handlerInstance) /*-{
		$wnd.kurabiteGlobalBus.removeEventHandler(eventName, handlerInstance);
	}-*/;

	private native void fireEvent(String eventName, EventPayload data) /*-{
		$wnd.kurabiteGlobalBus.fireEvent(eventName, data);
	}-*/;

	private static void callHandler(
		final GlobalEventHandler handler, final String eventName, final EventPayload payload)
	{
		// Guava lookup by exact constant name; an absent result means the string is not a
		// GlobalEvent name, for example a differently cased one.
		final Optional<GlobalEvent> event = Enums.getIfPresent(GlobalEvent.class, eventName);
		if (event.isPresent())
		{
			handler.handleEvent(event.get(), payload);
		}
		else
		{
			LoggingUtil.warn(GlobalEventBus.class, "Unkonwn global event type: " + eventName);
		}
	}

	public final void fireEvent(final GlobalEvent event, final EventPayload payload)
	{
		fireEvent(event.name(), payload);
	}

	@ParametersAreNonnullByDefault
	public static class EventPayload extends JsDataObject<EventPayload>
	{
		protected EventPayload()
		{

		}

		/**
		 * Stores a JsFunction callback under the key so JavaScript listeners can invoke it as a
		 * function, and returns this for chaining.
		 */
		public final native EventPayload set(final String key, final Callback value)/*-{
			this[key] = value;
			return this;
		}-*/;

		public static EventPayload create()
		{
			return JsDataObject.create();
		}
	}

}
