package de.braretix.onx.news.business;

import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsFunction;

/**
 * Marked as a JsFunction so a JavaScript function can be passed across as an instance of this
 * interface.
 */
@ParametersAreNonnullByDefault
@JsFunction
public interface LinkToChannel {

	/**
	 * Create the link target for the given {@code channelId}.
	 *
	 * @param channelId The ID of the channel to create the link for.
	 * @return The target.
	 */
	String createLinkToChannel(String channelId);
}
