/*
 * Wraps a JSONObject as an upload result for the client-side upload form. success stamps status ok
 * onto a payload the caller supplies. error builds a fresh object with status error and the
 * message. The content is served as text/html.
 */
package com.ellebex.toro.server.upload;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A general upload result to be handled by the client-side upload form
 */
@ParametersAreNonnullByDefault
public class JsonUploadResult implements UploadResult {
	private final JSONObject _payload;

	private JsonUploadResult(final JSONObject payload) {
		_payload = payload;
	}

	/**
	 * successful upload
	 */
	@Nonnull
	public static JsonUploadResult success(final JSONObject payload) {
		try {
			// The caller's object is changed in place and kept, not copied, so later changes to it
			// show up in getContent. An existing status key is overwritten.
			payload.put("status", "ok");
			return new JsonUploadResult(payload);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * successful upload without further payload
	 */
	@Nonnull
	public static JsonUploadResult success() {
		return success(new JSONObject());
	}

	/**
	 * failed upload
	 */
	@Nonnull
	public static JsonUploadResult error(final String message) {
		try {
			return new JsonUploadResult(new JSONObject().put("status", "error").put("error", message));
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getContentType() {
		return "text/html";
	}

	public String getContent() {
		return _payload.toString();
	}
}
