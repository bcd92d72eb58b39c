package de.braretix.onx.news.business;

import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsFunction;

/**
 * Marked as a JsFunction so a JavaScript function can be passed across as an instance of this
 * interface.
 */
@ParametersAreNonnullByDefault
@JsFunction
public interface LinkToPost {

	/**
	 * Create the link target for the given {@code postId}.
	 *
	 * @param postId The ID of the post to create the link for.
	 * @return The target.
	 */
	String createLinkToPost(String postId);
}
