package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One validation error of a field: the error code, a message and optional data (e.g. the invalid
 * value), which is left out of the JSON when absent.
 */
@ParametersAreNonnullByDefault
public class ValidationErrorMessage {
   private final String _code;
   private final String _message;
   private final ImmutableMap<String, ?> _data;

   /**
    * Code and message have no null check; their getters promise non-null.
    */
   public ValidationErrorMessage(final String code, final String message, @Nullable final Map<String, ?> data) {
      _code = code;
      _message = message;
      // Copied so later changes to the caller's map do not show; copyOf rejects null keys and
      // values and keeps the map's iteration order.
      _data = data == null ? null : ImmutableMap.copyOf(data);
   }

   @Nonnull
   public String getCode() {
      return _code;
   }

   @Nonnull
   public String getMessage() {
      return _message;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ImmutableMap<String, ?> getData() {
      return _data;
   }
}
