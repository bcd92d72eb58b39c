/*
 * Unchecked exception for an API lookup that found nothing; built with or without a message, which
 * must not be null when given.
 */
package de.braretix.connect.api.common.exception;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NoSuchElementApiException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public NoSuchElementApiException() {
    super();
  }

  public NoSuchElementApiException(final String msg) {
    super(msg);
  }
}
