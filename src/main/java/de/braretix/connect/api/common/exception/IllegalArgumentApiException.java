/*
 * Unchecked exception for invalid API arguments, built from a message, a cause or nothing; the
 * class-wide annotation marks every constructor parameter as non-null.
 */
package de.braretix.connect.api.common.exception;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class IllegalArgumentApiException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public IllegalArgumentApiException(final String msg) {
    super(msg);
  }

  public IllegalArgumentApiException(final Throwable e) {
    super(e);
  }

  public IllegalArgumentApiException() {
    super();
  }
}
