/*
 * Carries one validation error as an immutable value: a code, a message and an optional map of
 * extra data whose values may be of any type.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One validation error: its code, a message for developers and optional data (e.g. the rejected
 * value) for clients that build their own text.
 */
@ParametersAreNonnullByDefault
public final class ProfileValidationErrorMessage {

    private final ProfileValidationErrorCode _code;
    private final String _message;
    private final ImmutableMap<String, ?> _data;

    public ProfileValidationErrorMessage(final ProfileValidationErrorCode code, final String message) {
        // Delegates with null data, so getData returns null for errors built without extra
        // details.
        this(code, message, null);
    }

    public ProfileValidationErrorMessage(final ProfileValidationErrorCode code, final String message,
            @Nullable final ImmutableMap<String, ?> data) {
        _code = code;
        _message = message;
        // Null here means no data at all, while an empty map is kept as an empty map; callers of
        // getData must handle both.
        _data = data;
    }

    @Nonnull
    public ProfileValidationErrorCode getCode() {
        return _code;
    }

    @Nonnull
    public String getMessage() {
        return _message;
    }

    @CheckForNull
    public ImmutableMap<String, ?> getData() {
        return _data;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("code", _code).add("message", _message).add("data", _data).toString();
    }
}
