/*
 * Checked exception, so callers must catch or declare it. It holds validation errors as a map from
 * a key to the set of messages for that key.
 */
package de.braretix.connect.api.common.exception;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ImmutableMap<String, ImmutableSet<String>> _errors;

	/**
	 * Starts with an empty map; no message is passed on, so getMessage is null.
	 */
	public ValidationException() {
		this(ImmutableMap.<String, ImmutableSet<String>>of());
	}

	public ValidationException(
			@Nonnull final ImmutableMap<String, ImmutableSet<String>> errors
	) {
		_errors = errors;
	}

	@Nonnull
	public ImmutableMap<String, ImmutableSet<String>> getErrors() {
		return _errors;
	}
}
