/*
 * Unchecked exception that carries an API Error. Its message is the Error's toString, so it shows
 * the already HTML-escaped message, the code and the data.
 */
package de.braretix.connect.api.common.exception;

import de.braretix.connect.api.common.model.Error;
import de.braretix.connect.api.common.model.ErrorCode;

import javax.annotation.Nonnull;

public class CommonException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final Error _error;

  public CommonException(@Nonnull final Error error) {
    super(error.toString());
    _error = error;
  }

  public CommonException(
      @Nonnull final ErrorCode errorCode,
      @Nonnull final String message
  ) {
    // Builds an Error with no data.
    this(new Error(errorCode, message));
  }

  @Nonnull
  public Error getError() {
    return _error;
  }
}
