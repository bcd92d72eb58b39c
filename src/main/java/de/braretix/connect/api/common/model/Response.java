/*
 * Wrapper pairing a ResponseStatus with an optional payload of any type; the data may be null, but
 * the status may not.
 */
package de.braretix.connect.api.common.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Response {

  private final ResponseStatus _status;
  private final Object _data;

  public Response(
      @Nonnull final ResponseStatus status,
      @Nullable final Object data
  ) {
    _status = status;
    _data = data;
  }

  @Nonnull
  public ResponseStatus getStatus() {
    return _status;
  }

  @CheckForNull
  public Object getData() {
    return _data;
  }
}
